/*
 * Triggers an address lookup for the map center whenever a touch on the map view ends. Every touch
 * returns false, so the map still receives and handles the gesture itself.
 */
package com.obvaren.emicall.ui;

import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

final class MapTouchListener2 implements View.OnTouchListener {
    final MapUI mapUI;

    MapTouchListener2(MapUI ui) {
        this.mapUI = ui;
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // Action 1 is MotionEvent.ACTION_UP; the lookup then runs through the handler's code 1.
        if (motionEvent.getAction() == 1) {
            Message message = this.mapUI.handler.obtainMessage(1);
            this.mapUI.handler.sendMessage(message);
            return false;
        }
        if (motionEvent.getAction() == 0) {
            return false;
        }
        return false;
    }
}
