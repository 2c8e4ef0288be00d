/*
 * Stand-in for the WeChat SDK's log helper (obfuscated name com.tencent.b.b.b.a), which is not
 * available: writes an error line to the Android log.
 */
package com.tencent.b.b.b;

public class a {

    public static void a(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }
}
