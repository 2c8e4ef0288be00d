/*
 * Checks a server chain first against a keystore holding only the certificate bundled in the app's
 * assets, and if that rejects it, against the platform's default trust store. allowAllSSL installs
 * one shared instance in a TLS SSLContext as HttpsURLConnection's default socket factory, together
 * with a hostname verifier that delegates to the verifier that was the default when the class
 * loaded. Each check reloads the asset, and any IO or key setup failure is reported as a
 * CertificateException.
 */
package com.obvaren.emicall.web;

import com.obvaren.emicall.EmiCallApplication;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Trust manager that accepts the server certificate the app ships as an asset or one the platform trusts;
 * allowAllSSL() makes it (and a hostname verifier that defers to the platform default) the default of
 * HttpsURLConnection, which Volley uses.
 */
public class FakeX509TrustManager implements X509TrustManager {

	/**
	 * Created on the first allowAllSSL call and reused by later calls.
	 */
	private static TrustManager[] trustManagers;
	private static final X509Certificate[] acceptedIssuers = new X509Certificate[] {};
	/**
	 * Read at class load, before allowAllSSL replaces the default, so the wrapper calls the
	 * platform verifier and not itself.
	 */
	private static final HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) {
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		try {
			KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
			// Loading with null creates an empty keystore that will hold only the bundled
			// certificate.
			keyStore.load(null, null);
			InputStream caInput = EmiCallApplication.getInstance().getAssets().open("_.emic.com.cn_bundle.crt");
			try {
				keyStore.setCertificateEntry("cacert", CertificateFactory.getInstance("X.509").generateCertificate(caInput));
			} finally {
				caInput.close();
			}
			try {
				trustManagerFor(keyStore).checkServerTrusted(chain, authType);
			} catch (CertificateException e) {
				// A null keystore makes the factory use the platform's default trust store, so
				// chains from publicly trusted CAs still pass; if this also fails, its exception
				// propagates.
				trustManagerFor(null).checkServerTrusted(chain, authType);
			}
		} catch (CertificateException e) {
			// CertificateException is a subclass of GeneralSecurityException, so without this
			// catch it would be wrapped again by the next one.
			throw e;
		} catch (IOException | GeneralSecurityException e) {
			throw new CertificateException(e);
		}
	}

	private static X509TrustManager trustManagerFor(KeyStore keyStore) throws GeneralSecurityException {
		TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		factory.init(keyStore);
		// The factory's first X509TrustManager is the one used.
		for (TrustManager manager : factory.getTrustManagers()) {
			if (manager instanceof X509TrustManager) {
				return (X509TrustManager) manager;
			}
		}
		throw new CertificateException("No X509TrustManager");
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return acceptedIssuers;
	}

	public static void allowAllSSL() {
		HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
			@Override
			public boolean verify(String hostname, SSLSession session) {
				return defaultVerifier.verify(hostname, session);
			}
		});
		if (trustManagers == null) {
			trustManagers = new TrustManager[] { new FakeX509TrustManager() };
		}
		try {
			SSLContext context = SSLContext.getInstance("TLS");
			// With null key managers, no client certificate is presented.
			context.init(null, trustManagers, new java.security.SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
		} catch (NoSuchAlgorithmException e) {
			// On failure the default socket factory is left as it was, although the hostname
			// verifier has already been replaced.
			e.printStackTrace();
		} catch (KeyManagementException e) {
			e.printStackTrace();
		}
	}
}
