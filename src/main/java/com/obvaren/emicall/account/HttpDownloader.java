/*
 * Wraps one shared Apache HttpClient that trusts a certificate bundled in the app assets, and
 * offers GET-to-file, GET-to-stream and two form-POST calls. Each request sends the stored session
 * cookie and passes every Date header to syncServerTime. On status 200 it replaces the cookie from
 * the Set-Cookie headers and records the response entity for the calling thread; other statuses
 * have their body drained or closed. Callers read the returned stream, then call
 * releaseConnections so that thread's entity is consumed, and shutdownClient ends the pool. The
 * clock offset between device and server is written to preferences.
 */
package com.obvaren.emicall.account;

import android.text.TextUtils;

import com.obvaren.emicall.EmiCallApplication;
import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.utils.PreferenceStore;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.net.ssl.HostnameVerifier;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

public final class HttpDownloader {
	/**
	 * Built once by createClient; the thread-safe connection manager lets the several threads
	 * noted below share this one instance.
	 */
	private HttpClient client = null;
	/** The last 200 entity of each thread: WebService's one downloader serves several threads at once. */
	private final ThreadLocal<HttpEntity> entity = new ThreadLocal<HttpEntity>();
	private EmiCallApplication application;
	private PreferenceStore settings;
	/**
	 * Session cookie as a bare name=value pair, shared by all threads, overwritten by the last
	 * Set-Cookie header of any 200 response and sent on every later request.
	 */
	private String cookie;
	
	public HttpDownloader() {
		// createClient runs before application is assigned here, which is why it fetches the
		// application instance itself.
		client = createClient();
		application = EmiCallApplication.getInstance();
		// Preferences where syncServerTime stores the clock offset.
		settings = new PreferenceStore(application);
	}

	/**
	 * Synchronized and lazy: the first call builds the client and later calls, such as those from
	 * postForStream, get the same instance back. If opening the asset, parsing the certificate or
	 * building the socket factory throws, a plain DefaultHttpClient is used instead, without the
	 * bundled trust store, the timeouts or the pooled manager.
	 */
	private synchronized HttpClient createClient() {
		if (client == null) {
			try {
				CertificateFactory cf = CertificateFactory.getInstance("X.509");
				application = EmiCallApplication.getInstance();
				Certificate ca;
				InputStream caInput = new BufferedInputStream(application.getAssets().open("_.emic.com.cn_bundle.crt"));

				try {
					ca = cf.generateCertificate(caInput);
					Logger.info("HttpDownloader", "ca=" + ((X509Certificate) ca).getSubjectDN());
					Logger.info("HttpDownloader", "key=" + ((X509Certificate) ca).getPublicKey());
				} finally {
					// Closing in finally releases the asset stream even when certificate parsing
					// throws.
					caInput.close();
				}

				// Key store holding the bundled certificate
				String keyStoreType = KeyStore.getDefaultType();
				KeyStore keyStore = KeyStore.getInstance(keyStoreType);
				// Loading with a null stream and null password creates an empty store; a key store
				// must be loaded before any entry can be set.
				keyStore.load(null, null);
				keyStore.setCertificateEntry("cacert", ca);
				
				SSLSocketFactory sf = new TrustAllSocketFactory(keyStore);
				// TrustAllSocketFactory.createSocket calls this verifier on each layered socket,
				// so the host must match a name in the server certificate.
				sf.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
				HostnameVerifier hv = new EmicHostnameVerifier(this);

				
				HttpParams params = new BasicHttpParams();
				HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
				// Only the default content charset; both POST methods encode their form bodies as
				// UTF-8 explicitly.
				HttpProtocolParams.setContentCharset(params, "ISO-8859-1");
				HttpProtocolParams.setUseExpectContinue(params, true);
				// Timeouts are in milliseconds: 30 s to lease a pooled connection, 30 s to
				// connect, and 120 s of silence on a read.
				ConnManagerParams.setTimeout(params, 30000L);
				HttpConnectionParams.setConnectionTimeout(params, 30000);
				HttpConnectionParams.setSoTimeout(params, 120000);

				SchemeRegistry schReg = new SchemeRegistry();
				schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
				schReg.register(new Scheme("https", sf, 443));

				// A thread-safe pool is needed because one client serves concurrent callers.
				ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, schReg);
				client = new DefaultHttpClient(conMgr, params);
			} catch (Exception e) {
				e.printStackTrace();
				
				client = new DefaultHttpClient();
			}
		}

		return client;
	}
	
    public final boolean downloadFile(String url, String fullFileName) {
        boolean result = false;

        HttpGet request = new HttpGet(url);
        // 添加发送的cookie
        if (cookie != null && !TextUtils.isEmpty(cookie)) {
            String tmpcookies = cookie;
            request.setHeader("Cookie", tmpcookies);
        }

        try {

        	HttpResponse response = client.execute(request);
			Header[] hds = response.getAllHeaders();
			// Every Date header is handled in order, so if several arrive the last sets the stored
			// offset; this runs for any status, before the status is checked.
			for (Header h : hds) {
				if(h.getName().equalsIgnoreCase("Date")) {
					syncServerTime(h.getValue());
				}
			}

            // Only 200 counts as success; any other status logs, drains the body so its connection
            // can return to the pool, and returns false.
            if (response.getStatusLine().getStatusCode() == 200) {

                // The body is fully written to the file before cookies are read. If writing fails,
                // saveStream rethrows the error and this method reports false.
                saveStream(response.getEntity().getContent(), fullFileName);
                result = true;

                // 获得cookie
                Header[] headers = response.getHeaders("set-cookie");
                // Each Set-Cookie header overwrites cookie, so only the last survives; for example
                // 'sid=42; Path=/' is stored as 'sid=42'.
                for (int i = 0; i < headers.length; i++) {
                    String requestCookie = headers[i].getValue();
                    // Keeps the text before the first ';', or the whole value when there is none.
                    int semi = requestCookie.indexOf(";");
                    cookie = semi >= 0 ? requestCookie.substring(0, semi) : requestCookie;
                }

                // Recorded so releaseConnections on this thread can consume it later; on this path
                // saveStream has already read the body to its end.
                entity.set(response.getEntity());
            } else {
                Logger.error("HttpGet", "HttpGet has exception.");
                result = false;
                HttpEntity body = response.getEntity();
                if (body != null)
                    body.consumeContent();
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            result = false;
        } catch (IOException e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    /**
     * Overwrites the target file and copies the stream in 1024-byte chunks. Both streams are
     * closed only on success; on an IOException they stay open and the error is printed and
     * rethrown unchecked.
     */
    private static void saveStream(InputStream in, String fullFileName) {
        try {
            FileOutputStream fOut = new FileOutputStream(fullFileName, false);
            byte[] b = new byte[1024];
            int j = 0;
            do {
                // The conditional always yields 1024 because the buffer has that length; read may
                // return fewer bytes, and only j of them are written.
                j = in.read(b, 0, b.length == 1024 ? 1024 : b.length);
                // -1 marks the end of the stream and is the only way out of the loop besides an
                // exception.
                if (j == -1)
                    break;

                fOut.write(b, 0, j);
            } while (true);
            fOut.close();

            in.close();
        } catch (IOException e) {
            e.printStackTrace();
            // sneakyThrow throws the original IOException itself, so callers that catch
            // IOException, like downloadFile, still catch it.
            throw HttpDownloader.<RuntimeException>sneakyThrow(e);
        }
    }

    /**
     * Returns the open body of a 200 response, which the caller must read and close, or null for a
     * null url, any other status or any exception.
     */
    public final InputStream getStream(String url) {
        InputStream result = null;
        if (url == null) {
            return result;
        }
        HttpGet request = new HttpGet(url);
        // 添加发送的cookie
        if (cookie != null && !TextUtils.isEmpty(cookie)) {
            String tmpcookies = cookie;
            request.setHeader("Cookie", tmpcookies);
        }
        
        try {

            HttpResponse response = client.execute(request);
			Header[] hds = response.getAllHeaders();
			for (Header h : hds) {
				if(h.getName().equalsIgnoreCase("Date")) {
					syncServerTime(h.getValue());
				}
			}

            if (response.getStatusLine().getStatusCode() == 200) {
                // Handed to the caller unread; the entity is recorded too so releaseConnections
                // can consume whatever the caller leaves.
                result = response.getEntity().getContent();
                // 获得cookie
                Header[] headers = response.getHeaders("set-cookie");
                for (int i = 0; i < headers.length; i++) {
                    String requestCookie = headers[i].getValue();
                    int semi = requestCookie.indexOf(";");
                    cookie = semi >= 0 ? requestCookie.substring(0, semi) : requestCookie;
                }

                entity.set(response.getEntity());

            } else {
                Logger.verbose("HttpGet", "HttpGet has exception.");
                HttpEntity body = response.getEntity();
                if (body != null)
                    body.consumeContent();
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Posts the form, retrying only on NoHttpResponseException, and returns the body stream of a
     * 200 response or null.
     */
    public final InputStream postWithRetry(String httpUrl, List<NameValuePair> params) {
        Logger.info("HttpDownloader", "DownloadByPost");
        InputStream result = null;

        HttpPost httpPost = new HttpPost(httpUrl);

        // write the request into the entity
        boolean needrety = true;
        // count rises before each attempt, so the limit allows at most six attempts: the sixth
        // failure sees 6 > 5 and stops.
        int count = 0;
        do {
            count++;
            try {
                Logger.info("HttpDownloader", "retry");
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
                httpPost.setEntity(entity);

                // 添加发送的cookie
                if (cookie != null && !TextUtils.isEmpty(cookie)) {
                    String tmpcookies = cookie;
                    // setHeader replaces the header from the previous attempt, so a retry sends
                    // the current cookie once.
                    httpPost.setHeader("Cookie", tmpcookies);
                }

                Logger.info("HttpDownloader", "retry2");
                // 发送post请求
                HttpResponse response = client.execute(httpPost);
                Logger.info("HttpDownloader", "retry3");

    			Header[] hds = response.getAllHeaders();
                Logger.info("HttpDownloader", "retry4");
    			for (Header h : hds) {
    				if(h.getName().equalsIgnoreCase("Date")) {
    					syncServerTime(h.getValue());
    				}
    			}
                Logger.info("HttpDownloader", "retry5");

                int code = response.getStatusLine().getStatusCode();
                Logger.info("HttpDownloader", "httpUrl:" + httpUrl + " code:" + code);
                if (code == HttpStatus.SC_OK) {
                    // 读返回数据
                    result = response.getEntity().getContent();

                    // 获得cookie
                    Header[] headers = response.getHeaders("set-cookie");
                    for (int i = 0; i < headers.length; i++) {
                        String requestCookie = headers[i].getValue();
                        int semi = requestCookie.indexOf(";");
                        cookie = semi >= 0 ? requestCookie.substring(0, semi) : requestCookie;
                    }

                    this.entity.set(response.getEntity());

                } else {
                    // Closing the body of a non-200 response releases its connection; result stays
                    // null.
                    response.getEntity().getContent().close();

                }
                // Reached for every status, so only a thrown exception can lead to another
                // attempt.
                needrety = false;

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                needrety = false;
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                Logger.info("HttpDownloader", "\te.printStackTrace();");
                needrety = false;
            } catch (NoHttpResponseException e) {
                e.printStackTrace();
                if (count > 5) {
                    needrety = false;
                }
            } catch (IOException e) {
                e.printStackTrace();
                needrety = false;
            }

        } while (needrety);

        return result;
    }

    /**
     * Same as postWithRetry, with two differences. An IllegalStateException ends the loop
     * without a retry. Other IOExceptions are rethrown unchecked instead of returning
     * null.
     */
    public final InputStream postForStream(String httpUrl, List<NameValuePair> params) {
        InputStream result = null;

        HttpPost httpPost = new HttpPost(httpUrl);

        // write the request into the entity
        boolean needrety = true;
        int count = 0;
        do {
            count++;
            try {
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
                httpPost.setEntity(entity);

                // 添加发送的cookie
                if (cookie != null && !TextUtils.isEmpty(cookie)) {
                    String tmpcookies = cookie;
                    httpPost.setHeader("Cookie", tmpcookies);
                }

                // 发送post请求
                HttpResponse response = createClient().execute(httpPost);
    			Header[] hds = response.getAllHeaders();
    			for (Header h : hds) {
    				if(h.getName().equalsIgnoreCase("Date")) {
    					syncServerTime(h.getValue());
    				}
    			}

                int code = response.getStatusLine().getStatusCode();
                Logger.info("HttpDownloader", "request url:" + httpUrl + " ret:" + code);
                if (code == HttpStatus.SC_OK) {
                    // 读返回数据
                    result = response.getEntity().getContent();

                    // 获得cookie
                    Header[] headers = response.getHeaders("set-cookie");
                    for (int i = 0; i < headers.length; i++) {
                        String requestCookie = headers[i].getValue();
                        int semi = requestCookie.indexOf(";");
                        cookie = semi >= 0 ? requestCookie.substring(0, semi) : requestCookie;
                    }

                    this.entity.set(response.getEntity());

                } else {
                    response.getEntity().getContent().close();

                }
                needrety = false;

            } catch (IllegalStateException e) {
                e.printStackTrace();
                needrety = false;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                needrety = false;
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                needrety = false;
            } catch (NoHttpResponseException e) {
                e.printStackTrace();
                // Same limit as postWithRetry: at most six attempts when the server keeps sending
                // no response.
                if (count > 5) {
                    needrety = false;
                }
            } catch (IOException e) {
                // other I/O failures leave the method unchecked, without a throws clause
                throw HttpDownloader.<RuntimeException>sneakyThrow(e);
            }

        } while (needrety);

        return result;
    }

    /**
     * Consumes only this thread's most recently stored entity, then drops expired pooled connections.
     * Failures are printed and not thrown.
     */
    public final void releaseConnections() {
        try {
            HttpEntity last = entity.get();
            if (last != null)
                last.consumeContent();

            if (client != null) {
                // Closes only connections whose keep-alive time has run out; idle but unexpired
                // ones stay pooled.
                client.getConnectionManager().closeExpiredConnections();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void shutdownClient() {
        try {
            if (client != null) {
                // The client field is not reset to null, so createClient keeps returning this
                // shut-down instance instead of building a new one.
                client.getConnectionManager().shutdown();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	private void syncServerTime(String dateStr) {
		
		// Null or empty header values are ignored.
		if(TextUtils.isEmpty(dateStr))
			return;
		 
        // Pattern of the HTTP Date header, with US day and month names and times read as GMT.
        SimpleDateFormat formatter = new SimpleDateFormat("EEE',' dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        try {
        	TimeZone timeZone = TimeZone.getTimeZone("Asia/Shanghai");
        	formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
			Date date = formatter.parse(dateStr);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			sdf.setTimeZone(timeZone);

			Date locDate = new Date(System.currentTimeMillis());
			
			// Offset in milliseconds, positive when the device clock is ahead: a server time 1500
			// ms behind the device stores 1500. The int cast keeps the exact value only for gaps
			// under 2^31 ms, about 24.8 days.
			int delta = (int) (locDate.getTime() - date.getTime());
			settings.put("server_time_delta", delta);
			
		} catch (ParseException e) {
			// A header in another format only prints the error and leaves the stored offset as it
			// was.
			e.printStackTrace();
		}
	}

	/**
	 * The cast to the type parameter is unchecked and erased, so any Throwable, checked or not,
	 * leaves the caller without a throws clause; the RuntimeException return type only lets
	 * callers write throw, and nothing is ever returned.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
