/*
 * First-run notice with tip lines and one button; the caller can hide the second and third tips
 * and receives the button tap through a TipDialog.TipDialogCallback. Views are bound in onCreate,
 * which runs on first show, so hideTips2 and hideTips3 must be called after that. The dialog does
 * not dismiss itself on the tap; the callback must do so if needed.
 */
package com.obvaren.emicall.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obvaren.emicall.R;

public final class FirstEnterDialog extends Dialog {
    private Context context;
    private TextView tips2View;
    private TextView tips3View;
    private Button confirmButton;

    /**
     * Same callback type as TipDialog uses; read by the click listener at tap time.
     */
    TipDialog.TipDialogCallback callback;

    public FirstEnterDialog(Context context) {
        super(context, R.style.sign_in_out_dialog);
        this.context = context;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_first_enter);

        tips2View = (TextView) findViewById(R.id.tv_tips2);
        tips3View = (TextView) findViewById(R.id.tv_tips3);
        confirmButton = (Button) findViewById(R.id.btn_fist_enter_dialog);

        confirmButton.setOnClickListener(new FirstEnterDialogClickListener(this));
    }

    public final void setCallback(TipDialog.TipDialogCallback callback) {
        this.callback = callback;
    }

    public final void hideTips2() {
        tips2View.setVisibility(View.GONE);
    }

    public final void hideTips3() {
        tips3View.setVisibility(View.GONE);
    }
}
