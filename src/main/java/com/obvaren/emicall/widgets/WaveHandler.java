/*
 * A redraw loop on the main thread: each message 0 invalidates the view and queues the next one 33
 * ms later. When view.running is false the chain ends, and it only starts again when a new message
 * 0 is sent.
 */
package com.obvaren.emicall.widgets;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Redraws the conference wave about 30 times a second while it runs.
 */
final class WaveHandler extends Handler {

    private static final long FRAME_MS = 33;

    final ConferenceWaveView view;

    WaveHandler(ConferenceWaveView view) {
        super(Looper.getMainLooper());
        this.view = view;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 0 && view.running) {
            view.invalidate();
            sendEmptyMessageDelayed(0, FRAME_MS);
        }
    }
}
