/*
 * Dismisses the activity's clear-switch dialog by cancelling it, leaving the activity open and its
 * result unset.
 */
package com.obvaren.emicall.ui;

import android.view.View;

final class IVRSwitchCancelClickListener implements View.OnClickListener {

    final IVRSwitchActivity activity;

    IVRSwitchCancelClickListener(IVRSwitchActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.clearDialog.cancel();
    }
}
