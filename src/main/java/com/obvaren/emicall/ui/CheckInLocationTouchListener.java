/*
 * Makes the attached view swallow its touch events, so the view's own touch handling never runs.
 */
package com.obvaren.emicall.ui;

import android.view.MotionEvent;
import android.view.View;

final class CheckInLocationTouchListener implements View.OnTouchListener {

    final CheckInLocationActivity activity;

    CheckInLocationTouchListener(final CheckInLocationActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // Consume all touches
        return true;
    }
}
