/*
 * Closes ReserveActivity's room-type dialog without changing the selected type, then clears the
 * background of the text view passed to the constructor.
 */
package com.obvaren.emicall.ui;

import android.view.View;
import android.widget.TextView;

final class DismissTypePopupClickListener implements View.OnClickListener {
    final ReserveActivity activity;
    final TextView        view;

    DismissTypePopupClickListener(ReserveActivity reserveActivity, TextView textview) {
        activity = reserveActivity;
        view = textview;
    }

    @Override
    public final void onClick(View view) {
        activity.roomDialog.dismiss();
        this.view.setBackgroundDrawable(null);
    }
}
