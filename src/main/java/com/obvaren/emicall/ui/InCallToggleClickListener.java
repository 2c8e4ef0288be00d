/*
 * Removes the last digit from the in-call dial input on each click.
 */
package com.obvaren.emicall.ui;

import android.view.View;

final class InCallToggleClickListener implements View.OnClickListener {

    final InCallActivity activity;

    InCallToggleClickListener(InCallActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.deleteLastDigit();
    }
}
