package com.obvaren.emicall.utils;

/**
 * Random ids and number checks for the spreadsheet, as StringUtils makes them.
 */
public final class GridUtils {

    /**
     * Both hand over to StringUtils unchanged.
     */
    public static String getRandomString(int length) {
        return StringUtils.randomAlphanumeric(length);
    }

    public static boolean isNumeric1(String s) {
        return StringUtils.isNumeric(s);
    }
}
