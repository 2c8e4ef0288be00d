/*
 * Gathers helpers for the server selected by the saved province preference, which defaults to
 * Jiangsu. They locate the province in the province_list resource, fetch its server row by pinyin
 * from the provider, and pick the API domain and health flag from that row with fallbacks. The
 * file also builds MD5 request signatures and converts dp to pixels.
 */
package com.obvaren.emicall.utils;

import android.content.Context;
import android.database.Cursor;

import com.obvaren.emicall.R;
import com.obvaren.emicall.api.ChatMessage;
import com.obvaren.emicall.models.ServerItem;

public final class ServerUtils {
	/**
	 * Rounds to the nearest pixel, e.g. 3 dp at density 1.5 gives 4.5 + 0.5 = 5.
	 */
	public static int dpToPx(final Context context, final float dp) {
		// Get the screen's density scale
		final float scale = context.getResources().getDisplayMetrics().density;
		// Convert the dps to pixels, based on density scale
		return (int) (dp * scale + 0.5f);
	}

	public static int getProvinceIndex(Context context) {
		int i = 0;

		String[] serve_list = context.getResources().getStringArray(R.array.province_list);
		String province = new PreferenceStore(context).getString("province", "Jiangsu");

		// The match ignores case; a province not found in the list falls back to index 0.
		for (i = 0; i < serve_list.length; i++) {
			if (province.equalsIgnoreCase(serve_list[i])) {
				break;
			}
		}
		if (i >= serve_list.length) {
			i = 0;
		}
		return i;
	}

	public static boolean isExtendedProvince(Context context) {
		// A province not found in the list maps to 0, so it never counts as extended.
		return getProvinceIndex(context) >= 27;
	}

	public static boolean isJtlProvince(Context context) {
		String province = new PreferenceStore(context).getString("province", "Jiangsu");
		return province.equalsIgnoreCase("Jtl");
	}

	public static boolean isSzdjProvince(Context context) {
		String province = new PreferenceStore(context).getString("province", "Jiangsu");
		
		return province.equalsIgnoreCase("Szdj");
	}
	
	public static boolean isTzsyyProvince(Context context) {
		String province = new PreferenceStore(context).getString("province", "Jiangsu");
		return province.equalsIgnoreCase("Tzsyy");
	}

	public static ServerItem findServerByPinyin(final Context context, final String pinyin) {
		ServerItem server = null;
		final Cursor cursor = context.getContentResolver().query(ChatMessage.SERVER_URI, null, "pinyin = ?", new String[] {pinyin}, null);
		// Only the first matching row is used; no matching row gives null.
		if ((cursor != null) && cursor.moveToFirst()) {
			server = ServerItem.get(cursor);
		}
		if (cursor != null) {
			cursor.close();
		}

		return server;
	}

	/**
	 * 获取接口访问域名
	 */
	public static String getServerDomain(final Context context, final PreferenceStore pref) {
		ServerItem server = findServerByPinyin(context, pref.getString("province", "Jiangsu"));
		// Without a server row, the domain comes from default_server_list at the province's index.
		// That array must therefore line up with province_list and be at least as long.
		return server != null ? server.getS_client_domain() : context.getResources().getStringArray(R.array.default_server_list)[getProvinceIndex(context)];
	}

	public static String buildSignature(String account, String username, String token, String esn) {
		// Both signatures are the MD5 hex of a concatenation in fixed order. The alternate form
		// puts esn before the token and hashes the token on its own first. Bytes use the platform
		// default charset.
		return Md5Util.md5Hex((account + username + token + esn).getBytes());
	}
	
	public static String buildSignatureAlt(String account, String username, String token, String esn) {
		return Md5Util.md5Hex((account + username + esn + Md5Util.md5Hex(token.getBytes())).getBytes());
	}

	/**
	 * 检测当前服务商是否服务器状态正常
	 */
	public static boolean isServerOk(Context context) {
		return checkServerStatus(context, new PreferenceStore(context));
	}

	public static boolean checkServerStatus(final Context context, final PreferenceStore pref) {
		final String provicen = pref.getString("province", "Jiangsu");
		final ServerItem server = findServerByPinyin(context, provicen);
		// With a server row, the status is ok only when its message is 0; without one, only
		// Chongqing, Guangdong and Hebei count as ok.
		return server != null ? "0".equals(server.getMessage()) : "Chongqing".equals(provicen) || "Guangdong".equals(provicen) || "Hebei".equals(provicen);
	}
}
