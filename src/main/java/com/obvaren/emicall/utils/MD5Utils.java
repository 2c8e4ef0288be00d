package com.obvaren.emicall.utils;

/**
 * MD5 hex digest under the name the callers use; the digest itself is Md5Util's.
 */
public final class MD5Utils {

    /**
     * The bytes are digested as given; no text encoding is applied here.
     */
    public static String getMD5(byte[] source) {
        return Md5Util.md5Hex(source);
    }
}
