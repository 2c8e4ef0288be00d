package com.obvaren.emicall.account;

import com.obvaren.emicall.utils.Logger;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

final class EmicHostnameVerifier implements HostnameVerifier {

	final HttpDownloader downloader;

	EmicHostnameVerifier(final HttpDownloader downloader) {
		this.downloader = downloader;
	}

	@Override
	public final boolean verify(String hostname, SSLSession session) {
		Logger.info("HttpDownloader", "hostname :" + hostname);
		// Accepts any hostname that contains the given substring anywhere; null is rejected.
		if (hostname != null && hostname.contains("emic.com.cn")) {
			return true;
		}else{
			return false;
		}
	}

}
