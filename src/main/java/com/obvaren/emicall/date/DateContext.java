/*
 * Reads the default display's metrics from the given activity once, in the constructor, and keeps
 * width and height in pixels plus density and dpi. Only the height is exposed, and later changes
 * such as rotation are not picked up.
 */
package com.obvaren.emicall.date;

import android.app.Activity;
import android.util.DisplayMetrics;

public final class DateContext {
    /**
     * Screen resolution.
     */
    private int screenWidth;
    private int screenHeight;
    private float density;
    private int densityDpi;

    /**
     * 获得屏幕高度.
     *
     * @return 返回 screenHeight
     */
    public final int getScreenHeight() {
        return screenHeight;
    }



    /**
     * The current activity object.
     */
    private Activity activity;

    /**
     * 构造函数.
     *
     * @param activity 当前Activity对象
     */
    public DateContext(Activity activity) {
        this.activity = activity;

        // 获取屏幕分辨率
        DisplayMetrics dm = new DisplayMetrics();
        this.activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        density = dm.density;
        densityDpi = dm.densityDpi;
    }
}
