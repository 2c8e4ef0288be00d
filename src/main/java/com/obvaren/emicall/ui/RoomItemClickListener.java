/*
 * Handles taps in the duration list despite its name: the tapped position indexes durationValues,
 * that value is written to the duration text, the dialog closes and the stored view loses its
 * background.
 */
package com.obvaren.emicall.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

final class RoomItemClickListener implements AdapterView.OnItemClickListener {
    final ReserveActivity activity;
    final TextView        view;

    RoomItemClickListener(ReserveActivity reserveActivity, TextView textview) {
        activity = reserveActivity;
        view = textview;
    }

    @Override
    public final void onItemClick(AdapterView adapterview, View view, int i, long l) {
        // i must be a valid index into durationValues, so the list's entries must line up with
        // that array.
        activity.durationText.setText(activity.durationValues[i]);
        activity.durationDialog.dismiss();
        this.view.setBackgroundDrawable(null);
    }
}
