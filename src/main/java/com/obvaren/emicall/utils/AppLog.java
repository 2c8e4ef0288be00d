/*
 * Hands each log call and each setting unchanged to Logger and keeps no state of its own. The
 * level and file-logging switches set here are Logger's settings, so they also cover code that
 * calls Logger directly.
 */
package com.obvaren.emicall.utils;

/**
 * The app's log (level, file logging) under the name these callers use; Logger does the work.
 */
public final class AppLog {

    public static void verbose(String tag, String msg) {
        Logger.verbose(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Logger.debug(tag, msg);
    }

    public static void info(String tag, String msg) {
        Logger.info(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Logger.warn(tag, msg);
    }

    public static void error(String tag, String msg) {
        Logger.error(tag, msg);
    }

    /**
     * The throwable goes along with the message so Logger can record it with the error.
     */
    public static void errorWithThrowable(String tag, String msg, Throwable t) {
        Logger.errorWithThrowable(tag, msg, t);
    }

    public static void setLevel(int level) {
        Logger.setLevel(level);
    }

    public static void setFileLogging(boolean enable) {
        Logger.setFileLogging(enable);
    }
}
