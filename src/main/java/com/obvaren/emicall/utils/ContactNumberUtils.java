package com.obvaren.emicall.utils;

/**
 * Address and message-kind checks, as CommonUtils makes them.
 */
public final class ContactNumberUtils {

    /**
     * Both calls hand over to CommonUtils without changing the argument.
     */
    public static String extractUserId(String address) {
        return CommonUtils.extractUserId(address);
    }

    public static boolean isConferenceMsg(String msgValue) {
        return CommonUtils.isConferenceMsg(msgValue);
    }
}
