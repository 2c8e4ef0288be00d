/*
 * Sets ReserveActivity's type text to the tapped room label, closes the room dialog and clears the
 * background of the view passed at construction.
 */
package com.obvaren.emicall.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

final class TypeItemClickListener implements AdapterView.OnItemClickListener {
    final ReserveActivity activity;
    final TextView        view;

    TypeItemClickListener(ReserveActivity reserveActivity, TextView textview) {
        activity = reserveActivity;
        view = textview;
    }

    @Override
    public final void onItemClick(AdapterView adapterview, View view, int i, long l) {
        // Position i indexes roomValues, so the dialog list must be built from that array; these
        // labels end with the room suffix that ReserveResultReceiver strips before saving.
        activity.typeText.setText(activity.roomValues[i]);
        activity.roomDialog.dismiss();
        this.view.setBackgroundDrawable(null);
    }
}
