/*
 * Cancel button of the enterprise dialog: cancels the dialog when one exists, then runs
 * RegCodeActivity's static closeEnterpriseDialog for the rest of the closing.
 */
package com.obvaren.emicall.ui.wizards;

import android.view.View;

final class CancelOnClickListener implements View.OnClickListener {

    final RegCodeActivity activity;

    CancelOnClickListener(RegCodeActivity args0) {
        this.activity = args0;
    }

    @Override
    public final void onClick(View arg0) {
        if (activity.enterpriseDialog != null) {
            activity.enterpriseDialog.cancel();
        }
        RegCodeActivity.closeEnterpriseDialog(activity);
    }
}
