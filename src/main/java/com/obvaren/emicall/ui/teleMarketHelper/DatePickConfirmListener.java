/*
 * Applies the date chosen in the picker dialog. It parses the picker's "yyyy-MM-dd" text and
 * stores year, a 1-based month and day on TeleMarketSettingActivity. It then updates the date
 * label and reloads that day's statistics. The dialog is closed and its reference cleared in every
 * case, so a null date or a parse failure keeps the previous date.
 */
package com.obvaren.emicall.ui.teleMarketHelper;

import android.view.View;

import com.obvaren.emicall.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

final class DatePickConfirmListener implements View.OnClickListener {
    final TeleMarketSettingActivity activity;

    DatePickConfirmListener(TeleMarketSettingActivity teleMarketSettingActivity) {
        activity = teleMarketSettingActivity;
    }

    @Override
    public final void onClick(View v) {
        String strDate = activity.datePicker.getDate();
        if (strDate != null) {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            Date date;
            try {
                date = formatter.parse(strDate);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                activity.year = calendar.get(Calendar.YEAR);
                // Calendar months start at 0, so a parsed March gives 2 here plus 1, which is 3.
                // That is the 1-based form that loadCallRecords expects and that onClick turns
                // back into month - 1 for the picker.
                activity.month = calendar.get(Calendar.MONTH) + 1;
                activity.day = calendar.get(Calendar.DAY_OF_MONTH);
                activity.conclusionDateView.setText(activity.getString(R.string.tele_market_conclusion_date, activity.year, activity.month, activity.day));
                activity.loadCallRecords(activity.year, activity.month, activity.day);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        activity.datePickerDialog.dismiss();
        activity.datePickerDialog = null;
    }
}
