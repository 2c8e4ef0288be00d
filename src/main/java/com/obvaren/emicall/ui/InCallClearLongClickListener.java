/*
 * Clears the dialed digits on a long press and returns true, so the press is consumed and no
 * ordinary click follows.
 */
package com.obvaren.emicall.ui;

import android.view.View;

final class InCallClearLongClickListener implements View.OnLongClickListener {

    final InCallActivity activity;

    InCallClearLongClickListener(InCallActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onLongClick(View v) {
        activity.digitsText.setText("");
        return true;
    }
}
