/*
 * Shows a short toast with the given text; ToastUtils posts it to the main handler when called off
 * the main thread.
 */
package com.obvaren.emicall.utils;

import android.content.Context;
import android.widget.Toast;

final class ToastTextRunnable implements Runnable {
	ToastTextRunnable(final Context context2, final String text2) {
		context = context2;
		text = text2;
	}

	final Context context;
	final String text;

	@Override
	public final void run() {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
