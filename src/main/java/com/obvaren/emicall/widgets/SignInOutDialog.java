/*
 * Builds a centred dialog in code, in the CustomProgressDialog style, holding two stacked, centred
 * text lines. showSignResult() fills the result line from a string resource, and setTipTime()
 * fills the time line with the text given. Either setter works before or after the dialog is
 * shown, since both only set the text of their view.
 */
package com.obvaren.emicall.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvaren.emicall.R;

/**
 * Centred notice after an attendance sign: "signed in" or "signed out" and the sign time.
 */
public final class SignInOutDialog extends Dialog {

    private final TextView resultView;
    private final TextView timeView;

    public SignInOutDialog(Context context) {
        super(context, R.style.CustomProgressDialog);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        int pad = (int) (20 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        resultView = new TextView(context);
        resultView.setGravity(Gravity.CENTER);
        timeView = new TextView(context);
        timeView.setGravity(Gravity.CENTER);
        layout.addView(resultView);
        layout.addView(timeView);
        setContentView(layout);
        getWindow().getAttributes().gravity = Gravity.CENTER;
    }

    /** 0 shows the sign-in result, 1 the sign-out result. */
    public final void showSignResult(int type) {
        // Any type other than 0 shows the sign-out text.
        resultView.setText(type == 0 ? R.string.sign_in_tips : R.string.sign_out_tips);
    }

    public final void setTipTime(String time) {
        timeView.setText(time);
    }
}
