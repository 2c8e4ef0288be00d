/*
 * Shows check-in success in a centered dialog. The layout is inflated in the constructor, so
 * setTime can be called before the dialog is shown.
 */
package com.obvaren.emicall.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.obvaren.emicall.R;

public final class CheckinSuccessDialog extends Dialog {
    private TextView timeView;

    public CheckinSuccessDialog(Context context) {
        super(context, R.style.CustomProgressDialog);
        setContentView(R.layout.outside_checkin_success_layout);
        getWindow().getAttributes().gravity = Gravity.CENTER;
        timeView = (TextView) findViewById(R.id.tv_checkin_time);
    }

    /**
     * Overwrites the time text; the string is shown as given, with no formatting.
     */
    public final void setTime(String time) {
        timeView.setText(time);
    }
}
