/*
 * Handles a tap on the about screen's dial action: any open hotline dialog is closed and its
 * reference cleared first, then the activity's hotline number is dialed through CallUtils with the
 * given action string.
 */
package com.obvaren.emicall.ui;

import android.view.View;

import com.obvaren.emicall.utils.CallUtils;

final class AboutDialClickListener implements View.OnClickListener {
    final AboutActivity activity;

    AboutDialClickListener(AboutActivity aboutActivity) {
        activity = aboutActivity;
    }

    @Override
    public final void onClick(View view) {
        if(activity.hotlineDialog != null){
            activity.hotlineDialog.dismiss();
            AboutActivity.clearHotlineDialog(activity);
        }
        CallUtils.callNumber(activity, activity.hotlineNumber, "com.phone.action.DIALER");
    }
}
