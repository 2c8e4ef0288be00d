/*
 * Closes the ad detail screen when the view wired to this listener is clicked, by finishing its
 * activity.
 */
package com.obvaren.emicall.ui;

import android.view.View;

final class AdDetailCloseListener implements View.OnClickListener {
    final AdDetailActivity activity;


    AdDetailCloseListener(AdDetailActivity adDetailActivity) {
        activity = adDetailActivity;
    }

    @Override
    public final void onClick(View view) {
        activity.finish();
    }
}
