package com.obvaren.emicall.utils;

import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;

import com.obvaren.emicall.EmiCallApplication;

/**
 * What the device is: a tablet (large screen, where the screens run in landscape) or a phone,
 * and how its audio is best driven.
 */
public final class DeviceUtils {

    private static Configuration configuration() {
        EmiCallApplication app = EmiCallApplication.getInstance();
        // Before the application exists, the system resources' configuration is used.
        return app != null ? app.getResources().getConfiguration() : Resources.getSystem().getConfiguration();
    }

    /** A large or extra-large screen. */
    public static boolean isTablet() {
        int size = configuration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        // The size values are ordered, so >= LARGE covers both large and extra-large screens.
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** A device whose screens are laid out in landscape: the tablets. */
    /** The screen is in landscape just now. */
    public static boolean isLandscapeMode() {
        // Reads the current orientation, so the answer changes when the screen turns.
        return configuration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /** The device declares low-latency audio, so short prompt sounds can use the system stream. */
    public static boolean isLowLatencyDevice() {
        EmiCallApplication app = EmiCallApplication.getInstance();
        // With no application yet the device counts as not low latency.
        return app != null && app.getPackageManager().hasSystemFeature(PackageManager.FEATURE_AUDIO_LOW_LATENCY);
    }

    /** Sounds played during a call go to the call's stream. */
    public static int getAudioStreamType() {
        return AudioManager.STREAM_VOICE_CALL;
    }
}
