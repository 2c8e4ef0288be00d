/*
 * Touch handler for the map in CheckInModifyActivity. It blocks interaction in show or untouch
 * mode, and otherwise signals the UI handler when a touch ends.
 */
package com.obvaren.emicall.ui;

import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import com.obvaren.emicall.utils.Logger;

final class MapTouchListener implements View.OnTouchListener {
    final CheckInModifyActivity activity;

    MapTouchListener(CheckInModifyActivity checkInModifyActivity) {
        activity = checkInModifyActivity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionevent) {
        // Returning true consumes the touch, so the map does not pan; zoom controls are turned off
        // as well.
        if (activity.mode.equals("show") || activity.source.equals("untouch")) {
            Logger.info("CheckInModifyActivity", "untouch");
            activity.mapView.setBuiltInZoomControls(false);
            return true;
        }
        // Action 1 is MotionEvent.ACTION_UP. It posts message 1 to uiHandler, and the false return
        // still lets the map process the touch.
        if (motionevent.getAction() == 1) {
            Message message = activity.uiHandler.obtainMessage(1);
            activity.uiHandler.sendMessage(message);
        } else {
            motionevent.getAction();
        }
        return false;
    }
}
