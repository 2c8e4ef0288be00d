package com.obvaren.emicall.utils;

import java.util.regex.Pattern;

/**
 * Patterns the input checks and the contact import use, and matching against them.
 */
public final class FileNameUtils {

    /** A mainland mobile number: 11 digits starting with 1. */
    public static final String MOBILE_PATTERN = "^1[3-9]\\d{9}$";
    /**
     * Other names for the same pattern; they always equal MOBILE_PATTERN.
     */
    public static final String mobilePattern = MOBILE_PATTERN;
    public static final String CELL_PHONE_PATTERN = MOBILE_PATTERN;
    /** A fixed-line number with its area code (0 and 2 or 3 digits), with or without "-". */
    public static final String PHONE_PATTERN = "^0\\d{2,3}-?\\d{7,8}$";
    /** A fixed-line number without area code. */
    public static final String PHONE_PATTERN_ALT = "^\\d{7,8}$";
    /**
     * Digits only, at least one.
     */
    public static final String NUMBER_REGEX = "^[0-9]+$";
    /** A user name: Chinese characters, letters, digits and "_". */
    public static final String NAME_PATTERN = "^[\\u4e00-\\u9fa5A-Za-z0-9_]+$";
    /**
     * A top-level part of at least two letters is required.
     */
    public static final String EMAIL_PATTERN = "^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$";
    /**
     * Letters and digits only, at least one.
     */
    public static final String PASSWORD_PATTERN = "^[A-Za-z0-9]+$";
    /** A registration name: 8 letters or digits. */
    public static final String REG_CODE_PATTERN = "^[A-Za-z0-9]{8}$";
    /**
     * A transferred file's name with the 18-character transfer prefix in front: the 4-character
     * account, "_" and the 13-digit send time in ms (as the file transfer names its folders).
     */
    public static final String PREFIXED_NAME_PATTERN = "^.{4}_\\d{13}.+";

    public static boolean matches(String s, Object pattern) {
        // The whole text must match; null text or pattern never matches. Any object whose toString
        // is a regex works, e.g. a Pattern.
        return s != null && pattern != null && Pattern.matches(pattern.toString(), s);
    }

    /**
     * A number as the pattern takes it: unchanged if it matches, else with everything but digits
     * (and a leading "+") removed.
     */
    public static String normalizeNumber(String number, Object pattern) {
        if (number == null || matches(number, pattern)) {
            return number;
        }
        // e.g. "+86 (10) 1234" gives "+86101234"; spaces before the "+" are ignored.
        String digits = number.replaceAll("[^0-9]", "");
        return number.trim().startsWith("+") ? "+" + digits : digits;
    }
}
