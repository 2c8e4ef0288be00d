package com.obvaren.emicall.utils;

/**
 * Whether a text is a mobile number.
 */
public final class MobileValidator {

    public static boolean isValid(String mobile) {
        // Surrounding spaces are ignored; separators inside, like "-", fail.
        return mobile != null && FileNameUtils.matches(mobile.trim(), FileNameUtils.MOBILE_PATTERN);
    }
}
