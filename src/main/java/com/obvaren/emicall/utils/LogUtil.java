package com.obvaren.emicall.utils;

/**
 * Info lines into the app's log (Logger).
 */
public final class LogUtil {

    /**
     * Goes through Logger, so the app's level and file logging apply.
     */
    public static void info(String tag, String msg) {
        Logger.info(tag, msg);
    }
}
