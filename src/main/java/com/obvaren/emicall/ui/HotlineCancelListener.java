/*
 * On click, dismisses AboutActivity's hotline dialog and then calls clearHotlineDialog on the
 * activity. If the dialog is null, the click does nothing.
 */
package com.obvaren.emicall.ui;

import android.view.View;

final class HotlineCancelListener implements View.OnClickListener {
    final AboutActivity activity;

    HotlineCancelListener(AboutActivity aboutactivity) {
        activity = aboutactivity;
    }

    @Override
    public final void onClick(View view) {
        if (activity.hotlineDialog != null) {
            activity.hotlineDialog.dismiss();
            AboutActivity.clearHotlineDialog(activity);
        }
    }
}
