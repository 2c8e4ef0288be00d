package com.obvaren.emicall.ui;

import android.view.MotionEvent;
import android.view.View;

final class NoKeyboardTouchListener implements View.OnTouchListener {
    final InCallActivity activity;

    NoKeyboardTouchListener(InCallActivity inCallActivity) {
        this.activity = inCallActivity;
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // Clear the input type while handling the touch so the soft keyboard does not appear
        int digitsInputType = this.activity.digitsText.getInputType();
        // Input type 0 makes the text field take the touch for cursor placement without raising
        // the soft keyboard; the original type is restored right after.
        this.activity.digitsText.setInputType(0);
        this.activity.digitsText.onTouchEvent(motionEvent);
        this.activity.digitsText.setInputType(digitsInputType);
        // Returning true consumes the event, so the view's own touch handling never runs on top of
        // the forwarded one.
        return true;
    }
}
