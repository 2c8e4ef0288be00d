/*
 * Finishes the JifenActivity when the view with id jifen_back is clicked. A click from any other
 * view this listener is attached to does nothing.
 */
package com.obvaren.emicall.ui;

import android.view.View;

import com.obvaren.emicall.R;

final class JifenBackClickListener implements View.OnClickListener {
    final JifenActivity activity;

    JifenBackClickListener(JifenActivity jifenActivity) {
        this.activity = jifenActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.jifen_back:
                this.activity.finish();
                return;
            default:
                return;
        }
    }
}
