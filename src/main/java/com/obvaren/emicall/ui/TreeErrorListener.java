/*
 * On a failed bell-configuration request, logs the error, clears the fragment's mBellParam and
 * sends message 11 to syncHandler, the same message the success path sends.
 */
package com.obvaren.emicall.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obvaren.emicall.utils.Logger;

/**
 * 获取 关注菜单铃铛配置数据 服务 请求异常
 */
final class TreeErrorListener implements Response.ErrorListener {
	final AppFragment fragment;
	TreeErrorListener(AppFragment appFragment) {
		fragment = appFragment;
	}

	@Override
	public final void onErrorResponse(VolleyError error) {
		Logger.info("AppFragment", error.getMessage());
		fragment.mBellParam = null;
		fragment.syncHandler.sendEmptyMessage(11);
	}
}
