/*
 * Stand-in for the video engine's class com.mibevo.vidyosample.MibevoSampleApplication (the
 * client of a Vidyo-style video conferencing SDK, with its native libraries and portal, that is
 * not available). It keeps the settings the app makes; there is no engine, so no video or sound
 * flows and rendering draws nothing. Initialising succeeds, so the meeting screen runs its own
 * logic.
 */
package com.mibevo.vidyosample;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

public class MibevoSampleApplication {

    private final Handler handler;
    private final Context context;
    private boolean initialized = false;
    private boolean toolbarHidden = false;
    private boolean echoCancellation = false;
    private int speakerVolume;
    private int microphoneVolume;
    private boolean videoEnabled = true;
    private int width;
    private int height;
    private int orientation;

    public MibevoSampleApplication(Handler handler, Context context) {
        this.handler = handler;
        this.context = context;
    }

    /** Initialises with the CA bundle for the portal's TLS; true when ready. */
    public boolean a(String caBundlePath, Activity activity) {
        initialized = true;
        return true;
    }

    /** Uninitialises. */
    public void a() {
        initialized = false;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void HideToolBar(boolean hide) {
        toolbarHidden = hide;
    }

    public void SetEchoCancellation(boolean on) {
        echoCancellation = on;
    }

    public void SetSpeakerVolume(int volume) {
        speakerVolume = volume;
    }

    public void SetMicrophoneVolume(int volume) {
        microphoneVolume = volume;
    }

    public void DisableAllVideoStreams() {
        videoEnabled = false;
    }

    public void EnableAllVideoStreams() {
        videoEnabled = true;
    }

    public void Render() {
    }

    public void RenderRelease() {
    }

    public void Resize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void SetOrientation(int orientation) {
        this.orientation = orientation;
    }
}
