/*
 * One-button notice dialog with a title and optional content. The tap on the confirm area reaches
 * a TipDialogCallback through TipDialogClickListener, which does not dismiss the dialog. Views are
 * found in onCreate, which runs on first show, so setTipTitle and hideContent work only after
 * that.
 */
package com.obvaren.emicall.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvaren.emicall.R;

public final class TipDialog extends Dialog {
    private Context context;
    private TextView titleView;
    private TextView contentView;
    private RelativeLayout confirmLayout;

    /**
     * Package-visible so the click listener can read it at tap time; it must be set before the
     * tap.
     */
    TipDialogCallback callback;

    public TipDialog(Context context) {
        super(context, R.style.sign_in_out_dialog);
        this.context = context;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_my_tip_dialog);

        contentView = (TextView) findViewById(R.id.tv_tip_dialog_context);
        confirmLayout = (RelativeLayout) findViewById(R.id.rl_my_tip_dialog_confirm);
        titleView = (TextView) findViewById(R.id.tv_tip_dialog_title);

        confirmLayout.setOnClickListener(new TipDialogClickListener(this));
    }

    public final void setTipTitle(String title) {
        titleView.setText(title);
    }

    public final void setCallback(TipDialogCallback callback) {
        this.callback = callback;
    }

    /**
     * GONE rather than INVISIBLE, so the content text takes no space in the layout.
     */
    public final void hideContent() {
        contentView.setVisibility(View.GONE);
    }

    public interface TipDialogCallback {
        void onTipConfirmed();
    }
}
