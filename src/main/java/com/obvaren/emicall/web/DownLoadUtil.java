package com.obvaren.emicall.web;

import com.obvaren.emicall.account.HttpDownloader;

import java.io.InputStream;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * The shared HTTP client of the file-storage and upload helpers: form POSTs through one
 * account.HttpDownloader, and the timeouts (ms) their own connections use.
 */
public final class DownLoadUtil {

	/**
	 * 30 s to connect and 120 s allowed between reads.
	 */
	public static final int CONNECTION_TIMEOUT = 30000;
	public static final int SO_TIMEOUT = 120000;

	private static DownLoadUtil instance;

	private final HttpDownloader downloader = new HttpDownloader();

	private DownLoadUtil() {
	}

	public static synchronized DownLoadUtil getInstance() {
		if (instance == null) {
			instance = new DownLoadUtil();
		}
		return instance;
	}

	/** The reply body of a 200 response, or null. */
	public InputStream doPost(String url, List<NameValuePair> params) {
		// Every caller shares this one downloader.
		return downloader.postWithRetry(url, params);
	}

	public void shutDownClient() {
		// Shuts the shared client for every caller of this instance.
		downloader.shutdownClient();
	}
}
