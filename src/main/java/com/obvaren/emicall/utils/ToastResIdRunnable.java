/*
 * Shows a short toast from a string resource id; ToastUtils posts it to the main handler when
 * called off the main thread.
 */
package com.obvaren.emicall.utils;

import android.content.Context;
import android.widget.Toast;

final class ToastResIdRunnable implements Runnable {
	ToastResIdRunnable(final Context context2, final int resId2) {
		context = context2;
		resId = resId2;
	}

	final Context context;
	final int resId;

	@Override
	public final void run() {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}
}
