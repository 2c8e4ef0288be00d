package com.obvaren.emicall.utils;

/**
 * Whether the screens run in the tablet (landscape) layout.
 */
public final class Compatibility {

    public static boolean isNewMine() {
        // Tablet means a large or extra-large screen, as DeviceUtils decides.
        return DeviceUtils.isTablet();
    }
}
