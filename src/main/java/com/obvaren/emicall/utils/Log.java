package com.obvaren.emicall.utils;

/**
 * android.util.Log-style calls into the app's log (Logger), so they follow its level and file
 * logging.
 */
public final class Log {

    public static void v(String tag, String msg) {
        Logger.verbose(tag, msg);
    }

    public static void d(String tag, String msg) {
        Logger.debug(tag, msg);
    }

    public static void i(String tag, String msg) {
        Logger.info(tag, msg);
    }

    public static void w(String tag, String msg) {
        Logger.warn(tag, msg);
    }

    public static void e(String tag, String msg) {
        Logger.error(tag, msg);
    }

    /**
     * Same tags and levels as AppLog; the throwable goes to Logger with the message.
     */
    public static void e(String tag, String msg, Throwable t) {
        Logger.errorWithThrowable(tag, msg, t);
    }
}
