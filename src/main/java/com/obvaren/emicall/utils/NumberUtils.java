package com.obvaren.emicall.utils;

/**
 * Typed numbers made uniform before they are looked up or dialled.
 */
public final class NumberUtils {

    /** What a typed number may not keep: anything but digits, "*", "#" and "+". */
    public static final String NUMBER_FORMAT = "[^0-9*#+]";

    public static String formatNumber(String number, String removed) {
        // removed is a regex; e.g. "+86 (10) 1234-5" with NUMBER_FORMAT gives "+861012345".
        return number == null ? null : number.replaceAll(removed, "");
    }
}
