/*
 * Shares one Gson instance, created once when the class loads.
 */
package com.obvaren.emicall.utils;

import com.google.gson.Gson;

public final class GsonUtils {

	private final static Gson gson = new Gson();

	public static Gson getGson() {
		return gson;
	}

}
