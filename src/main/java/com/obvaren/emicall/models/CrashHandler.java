package com.obvaren.emicall.models;

import android.content.Context;

import com.obvaren.emicall.utils.Logger;

/**
 * Records exceptions: the ones the app catches (handleException) and, once installed with init,
 * uncaught ones, which it logs before handing them to the previous handler.
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "CrashHandler";
	private static final CrashHandler INSTANCE = new CrashHandler();

	private Context context;
	private Thread.UncaughtExceptionHandler previous;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		// The application context is kept, so the process-wide singleton holds no activity alive.
		this.context = context.getApplicationContext();
		// This guards repeated init: otherwise the handler would record itself as previous and
		// call itself without end on an uncaught exception.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			previous = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	/** Logs an exception the caller caught, with where it happened. */
	public void handleException(String where, Throwable e) {
		Logger.errorWithThrowable(TAG, where, e);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable e) {
		Logger.errorWithThrowable(TAG, "uncaught in " + thread.getName()
				+ (context != null ? " (" + context.getPackageName() + ")" : ""), e);
		// The exception is handed on, so the previous handler still does its part, such as ending
		// the process; without one the handler only logs it.
		if (previous != null) {
			previous.uncaughtException(thread, e);
		}
	}
}
