/*
 * Shows short toasts from any thread. Both overloads do nothing for a null context, a resource id
 * of 0 or empty text. On the main looper they show the toast directly, and otherwise they post a
 * ToastResIdRunnable or ToastTextRunnable to WebService's main handler.
 */
package com.obvaren.emicall.utils;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.obvaren.emicall.account.WebService;

public final class ToastUtils {
	public static final void showToast(Context context, int resId) {
		if (context == null) {
			return;
		}

		if ((resId == 0)) {
			return;
		}
		
		if(Looper.myLooper() == Looper.getMainLooper()){
			Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
		}else{
			WebService.getMainHandler().post(new ToastResIdRunnable(context, resId));
		}
	}

	public static final void showToast(Context context, String text) {
		if (context == null) {
			return;
		}

		if(TextUtils.isEmpty(text)){
			return;
		}

		if(Looper.myLooper() == Looper.getMainLooper()){
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
		}else{
			WebService.getMainHandler().post(new ToastTextRunnable(context, text));
		}
	}
}
