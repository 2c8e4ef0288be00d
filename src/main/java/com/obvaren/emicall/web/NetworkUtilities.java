package com.obvaren.emicall.web;

import android.accounts.Account;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.obvaren.emicall.models.RawContact;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.auth.AuthenticationException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provides utility methods for communicating with the server.
 */
final public class NetworkUtilities {
	
	
    private static final String TAG = "NetworkUtilities";
    /** The host for the emicall app. */
    public static final String BASE_URL = "http://203.0.113.4:8081";
    /** The URI for authentication. */
    public static final String AUTH_URI = "http://203.0.113.4:8081/auth";
    /** The URI for sync contacts. */
    public static final String SYNC_CONTACTS_URI = "http://203.0.113.4:8081/sync";
    /** The parameter name for the user's account name. */
    public static final String PARAM_USERNAME = "username";
    /** The parameter name for the user's password. */
    public static final String PARAM_PASSWORD = "password";
    /** The parameter name for the client's authentication token. */
    public static final String PARAM_AUTH_TOKEN = "authtoken";
    /** The parameter name for the new contacts to sync to the server. */
    public static final String PARAM_CONTACTS_DATA = "contacts";
    /** The parameter name for the last time the client was successfully synced. */
    public static final String PARAM_SYNC_STATE = "syncstate";
    /** The parameter name for the port. */
    public static final String PARAM_PORT = "port";
    /** The parameter name for the server. */
    public static final String PARAM_SERVER = "server";
    
    /** The Constant Timeout. */
    public static final int HTTP_REQUEST_TIMEOUT_MS = 30 * 1000;

    private NetworkUtilities() {}

    /**
     * Creates an HttpClient with the request timeouts set.
     */
    public static HttpClient getHttpClient() {
        // There are three separate limits, each 30 s: connecting, waiting between reads on the
        // socket, and waiting for a connection from the manager's pool.
        HttpClient httpClient = new DefaultHttpClient();
        final HttpParams params = httpClient.getParams();
        HttpConnectionParams.setConnectionTimeout(params, HTTP_REQUEST_TIMEOUT_MS);
        HttpConnectionParams.setSoTimeout(params, HTTP_REQUEST_TIMEOUT_MS);
        ConnManagerParams.setTimeout(params, HTTP_REQUEST_TIMEOUT_MS);
        return httpClient;
    }

    /**
     * Authenticate with server.
     *
     */
    public static String authenticate(String username, String password,
    		String port, String server) {
        HttpResponse resp = null;
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair(PARAM_USERNAME, username));
        params.add(new BasicNameValuePair(PARAM_PASSWORD, password));
        params.add(new BasicNameValuePair(PARAM_PORT, port));
        params.add(new BasicNameValuePair(PARAM_SERVER, server));
        HttpEntity entity = null;
        try {
            entity = new UrlEncodedFormEntity(params);
        } catch (final UnsupportedEncodingException e) {
            // this should never happen.
            throw new IllegalStateException(e);
        }
        // The URL is built from the server argument with a fixed port 8081, not from AUTH_URI or
        // the port argument; port only travels as a form field.
        String auth_url = "http://" + server + ":8081/auth";
        final HttpPost post = new HttpPost(auth_url);
        post.addHeader(entity.getContentType());
        post.setEntity(entity);
        String authToken = null;
        try {
        	resp = getHttpClient().execute(post);
        	if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
        		InputStream instream = null;
        		if (resp.getEntity() != null) {
        			instream = resp.getEntity().getContent();
        		}
				if (null != instream) {
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(instream));
					// Only the first line of a 200 response is taken as the token. It is trimmed,
					// so a blank or whitespace-only line ends up rejected below.
					String line = reader.readLine();
					if (line != null) {
						authToken = line.trim();
					}
				}
            }
			// Null is returned for a non-200 status, an empty body, a blank first line or an
			// IOException. Callers can treat null as the single failure signal.
			if ((authToken != null) && (authToken.length() > 0)) {
				Log.v(TAG, "Successful authentication");
			} else {
				// resp is non-null here, because execute either returned a response or threw into
				// the IOException handler.
				Log.e(TAG, "Error authenticating" + resp.getStatusLine());
				authToken = null;
			}
        } catch (final IOException e) {
            Log.e(TAG, "IOException when getting authtoken", e);
            authToken = null;
        } finally {
            Log.v(TAG, "getAuthtoken completing");
        }
        return authToken;
    }
    
    
    /**
     * Returns "Success" only for HTTP 200. Any other status, ClientProtocolException or
     * IOException gives "Failed".
     */
    public static String invite(String inviter, String username, String channel,
    		String port, String server) {
    	ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        // Each value is URL-encoded here and then encoded again by UrlEncodedFormEntity, so the
        // receiver must undo two layers. Keep this in step with the server.
        params.add(new BasicNameValuePair("inviter", URLEncoder.encode(inviter)));
        params.add(new BasicNameValuePair("user", URLEncoder.encode(username)));
        params.add(new BasicNameValuePair("channel", URLEncoder.encode(channel)));
        HttpEntity entity = null;
        try{
            entity = new UrlEncodedFormEntity(params);
        }catch (UnsupportedEncodingException e){
        	e.printStackTrace();
        }
        // create a new HttpClient object
        HttpClient httpclient = new DefaultHttpClient();
        // This plain DefaultHttpClient does not get the timeouts that getHttpClient sets, so
        // library defaults apply.
        String invite_url = "http://" + server + ":8081" + "/invite";
        HttpPost httpRequest = new HttpPost(invite_url);
        httpRequest.addHeader(entity.getContentType());
        httpRequest.setEntity(entity);
        try{
            //execute the request
            HttpResponse httpResponse = httpclient.execute(httpRequest);
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
                    return "Success";
        }catch (ClientProtocolException e){
        	e.printStackTrace();
        }catch (IOException e){
        	e.printStackTrace();
        }
    	return "Failed";
    }
    
    public static String sendOfflineMessage(String sender, String receiver, String message,
    		String port, String server) {
    	ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("sender", URLEncoder.encode(sender)));
        params.add(new BasicNameValuePair("receiver", URLEncoder.encode(receiver)));
        params.add(new BasicNameValuePair("message", URLEncoder.encode(message)));
        HttpEntity entity = null;
        try{
            entity = new UrlEncodedFormEntity(params);
        }catch (UnsupportedEncodingException e){
        	e.printStackTrace();
        }
        // create a new HttpClient object
        HttpClient httpclient = new DefaultHttpClient();
        String message_url = "http://" + server + ":8081" + "/message";
        HttpPost httpRequest = new HttpPost(message_url);
        httpRequest.addHeader(entity.getContentType());
        httpRequest.setEntity(entity);
        try{
            //execute the request
            HttpResponse httpResponse = httpclient.execute(httpRequest);
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
                    return "Success";
        }catch (ClientProtocolException e){
        	e.printStackTrace();
        }catch (IOException e){
        	e.printStackTrace();
        }
    	return "Failed";
    }
    
    
    /**
     * Requests the contacts updated on the server side that need to be
     * updated locally. The contacts data parameter is sent empty.
     *
     * @param account The account being synced
     * @param authtoken The authtoken to use, retrieved by AccountManager
     * @param serverSyncState The previous server sync-state
     * @param dirtyContacts A list of the locally changed contacts
     * @return A list of contacts that we need to update locally, or null if
     *         the server did not answer with 200
     */
    public static String[][] syncContacts(Account account, String authtoken,
            long serverSyncState, List<RawContact> dirtyContacts, 
            String port, String server)
            throws JSONException, ParseException,
            IOException, AuthenticationException {
        final List<JSONObject> jsonContacts = new ArrayList<JSONObject>();
        String[][] contactsResult = null;

        // Convert rawContacts to JSON format.
        for (RawContact rawContact : dirtyContacts) {
            jsonContacts.add(rawContact.toJSONObject());
        }
        final JSONArray jsonContactArr = new JSONArray(jsonContacts);
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair(PARAM_USERNAME, account.name));
        params.add(new BasicNameValuePair(PARAM_AUTH_TOKEN, authtoken));
        // The contacts field goes out with no value, matching the javadoc note that it is sent
        // empty.
        params.add(new BasicNameValuePair(PARAM_CONTACTS_DATA, null));
        // A sync state of 0 or below leaves the field out of the request entirely.
        if (serverSyncState > 0) {
            params.add(new BasicNameValuePair(PARAM_SYNC_STATE,
                    Long.toString(serverSyncState)));
        }
        HttpEntity entity = null;
        try{
            entity = new UrlEncodedFormEntity(params);
        }catch (UnsupportedEncodingException e){
        	e.printStackTrace();
        }
        // create a new HttpClient object
        HttpClient httpclient = new DefaultHttpClient();
        String sync_url = "http://" + server + ":8081" + "/sync";
        HttpPost httpRequest = new HttpPost(sync_url);
        httpRequest.addHeader(entity.getContentType());
        httpRequest.setEntity(entity);
        //execute the request
        HttpResponse httpResponse = httpclient.execute(httpRequest);
        // A non-200 status returns null. Exceptions from execute and from JSON parsing propagate,
        // as the throws clause declares.
        if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            String responses = EntityUtils.toString(httpResponse.getEntity());
            final JSONArray serverContacts = new JSONArray(responses);
            // Each row holds four strings: decoded "s", decoded "m", "x" as decimal text, and
            // decoded "t". For example, {"x":42,...} gives "42" in the third column. A missing or
            // null "x" gives "0", and a missing "s", "m" or "t" throws JSONException.
            contactsResult = new String[serverContacts.length()][4];
            for (int i = 0; i < serverContacts.length(); i++) {
        	    long last_modified_time = 0;
        	    if (!serverContacts.getJSONObject(i).isNull("x"))
        	        last_modified_time = serverContacts.getJSONObject(i).getLong("x");
        	    if(serverContacts.getJSONObject(i) != null){
        	            contactsResult[i] = 
        	            		new String[]{URLDecoder.decode(serverContacts.getJSONObject(i).getString("s")),
        	            		URLDecoder.decode(serverContacts.getJSONObject(i).getString("m")), 
        	            		String.valueOf(last_modified_time),
        	            		URLDecoder.decode(serverContacts.getJSONObject(i).getString("t"))} ;
        	    }
        	}
        }
        return contactsResult;
    }

    /**
     * Download a contact's avatar from the server.
     *
     * @param avatarUrl The remote URL to fetch from the service, including the
     *            protocol prefix (http://)
     * @return An array of bytes with the returned image, or null if any failure
     *         occurred
     */
    public static byte[] downloadAvatar(String avatarUrl) {
        byte[] avatar = null;
        if (!TextUtils.isEmpty(avatarUrl)) {
            try {
                Log.i(TAG, "Downloading avatar: " + avatarUrl);
                final URL url = new URL(avatarUrl);
                final HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.connect();
                try {
                    // Convert the input stream into a bitmap
                    final BitmapFactory.Options options = new BitmapFactory.Options();
                    final Bitmap bitmap = BitmapFactory.decodeStream(
                            conn.getInputStream(), null, options);
                    // decodeStream returns null when the body is not a decodable image. The
                    // finally block still disconnects.
                    if (bitmap == null) {
                        return null;
                    }
                    Log.i(TAG, "Converting avatar to JPEG");
                    // Convert the bitmap into a compressed JPEG
                    final ByteArrayOutputStream convertStream =
                            new ByteArrayOutputStream(bitmap.getWidth() * bitmap.getHeight() * 4);
                    // The avatar is always re-encoded as JPEG at quality 95, whatever format the
                    // server sent.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 95, convertStream);
                    convertStream.flush();
                    convertStream.close();
                    // The bitmap is recycled once compress has written its bytes, because only the
                    // byte array is returned.
                    bitmap.recycle();
                    // Return the avatar
                    avatar = convertStream.toByteArray();
                } finally {
                    conn.disconnect();
                }
            } catch (MalformedURLException muex) {
                // A malformed URL or an I/O failure is only logged, so the method returns null.
                Log.e(TAG, "Malformed avatar URL: " + avatarUrl);
            } catch (IOException ioex) {
                Log.e(TAG, "Failed to download user avatar: " + avatarUrl);
            }
        }
        return avatar;
    }
}
