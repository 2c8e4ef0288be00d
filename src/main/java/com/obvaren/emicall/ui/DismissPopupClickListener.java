/*
 * Closes ReserveActivity's duration dialog and clears the background of the text view given at
 * construction; durationDialog must already exist on the activity when the click arrives.
 */
package com.obvaren.emicall.ui;

import android.view.View;
import android.widget.TextView;

final class DismissPopupClickListener implements View.OnClickListener {
    final ReserveActivity activity;
    final TextView        view;

    DismissPopupClickListener(ReserveActivity reserveActivity, TextView textview) {
        activity = reserveActivity;
        view = textview;
    }

    @Override
    public final void onClick(View view) {
        activity.durationDialog.dismiss();
        this.view.setBackgroundDrawable(null);
    }
}
