/*
 * Applies the reply to a recording-permission request to ReserveActivity. A positive numeric reply
 * allows recording; any other reply, or a failure, disallows it and unchecks the toggle. Both
 * paths then relabel the record text from the toggle's current state, and both do nothing once the
 * activity is destroyed.
 */
package com.obvaren.emicall.ui;

import com.obvaren.emicall.R;
import com.obvaren.emicall.models.Callback;

final class RecordSwitchCallback implements Callback {
    final ReserveActivity activity;

    RecordSwitchCallback(ReserveActivity activity) { this.activity = activity; }

    @Override
    public final void onSuccess(Object data) {
        String s = (String)data;
        // Skipping this work once isDestroyed is set keeps the callback from changing views of an
        // activity that has gone away.
        if (!activity.isDestroyed) {
            // For example "1" enables recording and leaves the toggle as the user set it, while
            // "0" forces the toggle off.
            if (com.obvaren.emicall.utils.StringUtils2.toInt(s) > 0) {
                activity.recordAllowed = true;
            } else {
                activity.recordAllowed = false;
                activity.recordToggle.setChecked(false);
            }
            android.content.Context context = activity;
            String labelString = activity.recordToggle.isChecked() ?
                    context.getString(R.string.tele_conference_record_open) :
                    context.getString(R.string.tele_conference_record_close);
            activity.recordText.setText(labelString);
        }
    }

    @Override
    public final void onFailture(java.lang.Integer integer, String s) {
        if (!activity.isDestroyed) {
            activity.recordAllowed = false;
            activity.recordToggle.setChecked(false);
            android.content.Context context = activity;
            String labelString = activity.recordToggle.isChecked() ?
                    context.getString(R.string.tele_conference_record_open) :
                    context.getString(R.string.tele_conference_record_close);
            activity.recordText.setText(labelString);
        }
    }
}
