/*
 * Handles the confirm button of the alarm dialog on the add-record screen. It records the picker's
 * chosen date-time on the activity and flags that an alarm is set, then logs the time and shows it
 * in a short toast. Finally it closes the dialog and clears the background of the menu image view
 * passed in at construction.
 */
package com.obvaren.emicall.ui;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

import com.obvaren.emicall.R;
import com.obvaren.emicall.utils.Logger;

final class AlarmSetClickListener implements View.OnClickListener {
    final AddNewRecordActivity activity;
    final AlertDialog dialog;
    final View menuImage;

    AlarmSetClickListener(AddNewRecordActivity addNewRecordActivity, AlertDialog alertDialog, View view) {
        this.activity = addNewRecordActivity;
        this.dialog = alertDialog;
        this.menuImage = view;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // remindOffset holds the picker's formatted text, not a parsed time. The toast places that
        // same text between the two string resources.
        this.activity.remindOffset = this.activity.timePicker.getDateTimeText();
        this.activity.hasAlarm = true;
        Logger.info("AddNewRecordActivity", "time:" + this.activity.timePicker.getDateTimeText());
        Toast.makeText(this.activity, this.activity.getResources().getString(R.string.alarm_clock_set) + this.activity.timePicker.getDateTimeText() + this.activity.getResources().getString(R.string.alarm_clock_alert), Toast.LENGTH_SHORT).show();
        this.dialog.dismiss();
        this.menuImage.setBackgroundDrawable(null);
    }
}
