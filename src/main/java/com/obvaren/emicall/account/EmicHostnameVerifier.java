/*
 * Logs each host name a TLS connection reports and accepts it only when, lowercased, it equals one
 * fixed domain or ends with that domain after a dot.
 */
package com.obvaren.emicall.account;

import com.obvaren.emicall.utils.Logger;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

import java.util.Locale;

final class EmicHostnameVerifier implements HostnameVerifier {

	final HttpDownloader downloader;

	EmicHostnameVerifier(final HttpDownloader downloader) {
		this.downloader = downloader;
	}

	@Override
	public final boolean verify(String hostname, SSLSession session) {
		Logger.info("HttpDownloader", "hostname :" + hostname);
		// Accepts only the given domain or its subdomains; null is rejected.
		String host = hostname == null ? null : hostname.toLowerCase(Locale.ROOT);
		// The leading dot in the suffix test matters: 'mail.emic.com.cn' passes, but
		// 'evilemic.com.cn' fails because it lacks the dot.
		if (host != null && (host.equals("emic.com.cn") || host.endsWith(".emic.com.cn"))) {
			return true;
		}else{
			return false;
		}
	}

}
