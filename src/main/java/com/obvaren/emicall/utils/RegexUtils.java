package com.obvaren.emicall.utils;

/**
 * The mobile-number pattern and matching, as FileNameUtils has them.
 */
public final class RegexUtils {

    public static final String MOBILE_REGEX = FileNameUtils.MOBILE_PATTERN;

    public static boolean matches(String s, Object pattern) {
        // Delegates unchanged, so results always agree with FileNameUtils.matches.
        return FileNameUtils.matches(s, pattern);
    }
}
