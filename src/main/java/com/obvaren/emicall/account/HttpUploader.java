package com.obvaren.emicall.account;

import com.obvaren.emicall.web.UpLoadUtil;

import java.util.ArrayList;
import java.util.Map;
import java.util.HashMap;

/**
 * Multipart upload of one file (or JSON payload sent as a file) with form fields: the server's reply
 * text, empty when the upload failed.
 */
public final class HttpUploader {

	private HttpUploader() {
	}

	/**
	 * params is copied into a HashMap before the upload, so any Map works here, including an
	 * unmodifiable one.
	 */
	public static StringBuffer upload(String url, byte[] data, Map<String, String> params, String fileName) {
		return UpLoadUtil.uploadFileGetInputStream(url, data, new HashMap<String, String>(params), fileName);
	}

	/**
	 * Form fields are given as [name, value] pairs and sent in list order, and a name may appear
	 * more than once.
	 */
	public static StringBuffer upload(String url, byte[] data, ArrayList<String[]> params, String fileName) {
		return UpLoadUtil.uploadFileGetInputStream(url, data, params, fileName);
	}
}
