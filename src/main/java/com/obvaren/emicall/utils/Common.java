package com.obvaren.emicall.utils;

import android.content.Context;

/**
 * Province versions of the app and pixel sizes, as ServerUtils works them out.
 */
public final class Common {

    public static int dip2px(Context context, float dp) {
        return ServerUtils.dpToPx(context, dp);
    }

    public static int getProvinceNo(Context context) {
        return ServerUtils.getProvinceIndex(context);
    }

    public static boolean isVersionJtl(Context context) {
        return ServerUtils.isJtlProvince(context);
    }

    public static boolean isVersionSzdj(Context context) {
        return ServerUtils.isSzdjProvince(context);
    }

    /** A province with its own (custom) version. */
    public static boolean isVersionSpec(Context context) {
        return ServerUtils.isExtendedProvince(context);
    }

    /** A square side for a picture: a fraction of the screen width, 1/(2n). */
    public static int getScale(Context context, int n) {
        // n below 1 counts as 1; e.g. a width of 1080 and n 3 give 1080 / 6 = 180 px.
        return context.getResources().getDisplayMetrics().widthPixels / (2 * Math.max(1, n));
    }
}
