/*
 * Closes the date picker dialog without changing the selected date: it clears the dialog view's
 * background, dismisses the dialog and drops the reference so the next tap builds a new one.
 */
package com.obvaren.emicall.ui.teleMarketHelper;

import android.view.View;

final class DatePickCancelListener implements View.OnClickListener {
    final TeleMarketSettingActivity settingActivity;
    final View dialogView;

    DatePickCancelListener(TeleMarketSettingActivity teleMarketSettingActivity,
                           View view) {
        settingActivity = teleMarketSettingActivity;
        dialogView = view;
    }

    @Override
    public final void onClick(View v) {
        dialogView.setBackgroundDrawable(null);
        settingActivity.datePickerDialog.dismiss();
        settingActivity.datePickerDialog = null;
    }
}
