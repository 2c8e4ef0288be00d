/*
 * Builds its content in code as a horizontal row, an indeterminate spinner and then the message
 * text, inside the CustomProgressDialog style. It keeps the text view so setMessage() can replace
 * the message while the dialog is shown.
 */
package com.obvaren.emicall.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obvaren.emicall.R;

/**
 * Small centred "please wait" box: a spinner and the message given. It is not cancelable by
 * touching outside it.
 */
public class LoadingDialog extends Dialog {

    private final TextView messageView;

    public LoadingDialog(Context context, String message) {
        super(context, R.style.CustomProgressDialog);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // 16 density-independent pixels in pixels, for example 32 on a density-2 screen; used
        // round the row and between the spinner and the text.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        layout.addView(new ProgressBar(context));
        messageView = new TextView(context);
        messageView.setPadding(pad, 0, 0, 0);
        messageView.setText(message);
        layout.addView(messageView);
        setContentView(layout);
        setCanceledOnTouchOutside(false);
        getWindow().getAttributes().gravity = Gravity.CENTER;
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }
}
