/*
 * Routes clicks on the about screen to the activity: the back view closes it, the version view
 * starts a CheckVersionTask, and the hotline view opens the hotline dialog.
 */
package com.obvaren.emicall.ui;

import android.view.View;

import com.obvaren.emicall.R;

final class AboutClickListener implements View.OnClickListener {
    final AboutActivity activity;

    AboutClickListener(final AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        // A view with any other id falls through the switch and is ignored.
        switch (v.getId()) {
        case R.id.txt_about_back:
            activity.finish();
            break;
        case R.id.txt_check_version:
            activity.new CheckVersionTask().execute(new Void[0]);
            break;
        case R.id.txt_hotline:
            AboutActivity.showHotlineDialog(activity);
            break;
        }
    }
}
