/*
 * Two-button confirmation dialog: the caller sets a callback and texts, and taps on the confirm or
 * cancel area reach the callback through separate listener classes, which then dismiss the dialog.
 * Views are looked up in onCreate, which Dialog runs on first show, so the text setters work only
 * after that; before it the view fields are null. The callback is package-visible so the listener
 * classes can read it.
 */
package com.obvaren.emicall.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvaren.emicall.R;

public final class ConfirmAlertDialog extends Dialog {
    private Context context;
    private TextView messageView;
    private RelativeLayout confirmLayout;
    private RelativeLayout cancelLayout;
    private TextView cancelText;
    private TextView confirmText;

    /**
     * Read by the click listeners at tap time, so it can be set or replaced any time before a tap.
     */
    ConfirmCallback callback;

    public ConfirmAlertDialog(Context context) {
        super(context, R.style.sign_in_out_dialog);
        this.context = context;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_my_alert_dialog);

        messageView = (TextView) findViewById(R.id.tv_my_alert_dialog_text);
        confirmLayout = (RelativeLayout) findViewById(R.id.rl_my_alert_dialog_confirm);
        cancelLayout = (RelativeLayout) findViewById(R.id.rl_my_alert_dialog_cancel);
        confirmText = (TextView) findViewById(R.id.tv_my_alert_dialog_confirm);
        cancelText = (TextView) findViewById(R.id.tv_my_alert_dialog_cancel);

        // Each listener holds this dialog so it can reach the callback and dismiss it.
        confirmLayout.setOnClickListener(new ConfirmClickListener(this));
        cancelLayout.setOnClickListener(new CancelClickListener(this));
    }

    public final void setCallback(ConfirmCallback callback) {
        this.callback = callback;
    }

    public final void setMessage(String msg) {
        messageView.setText(msg);
    }

    public final void setCancelText(String text) {
        cancelText.setText(text);
    }

    public final void setConfirmText(String text) {
        confirmText.setText(text);
    }

    public interface ConfirmCallback {
        void onConfirm();

        void onCancel();
    }
}
