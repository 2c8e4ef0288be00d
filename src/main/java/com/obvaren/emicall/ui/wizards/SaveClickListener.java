/*
 * Starts a login attempt from the current fields. It first snapshots WebUrlManager's profile and
 * account values so that a failure can be undone. It then publishes the newly filled profile and
 * shows progress. Both buttons are locked before the login work starts on a separate thread.
 */
package com.obvaren.emicall.ui.wizards;

import android.view.View;

import com.obvaren.emicall.account.WebUrlManager;

/**
 * Save button listener.
 */
final class SaveClickListener implements View.OnClickListener {
	
	final BasePrefsWizardActivity activity;
	SaveClickListener(BasePrefsWizardActivity activity){
		this.activity = activity;
	}
    public final void onClick(View v) {
        // Must run before setProfile below, or handler case 10 would restore the new profile
        // instead of the old one.
        activity.savedProfile = WebUrlManager.getInstance().getProfile();

        activity.savedAccount = WebUrlManager.getInstance().getUserName();
        activity.savedServerAddress = WebUrlManager.getInstance().getSipUri();
        activity.savedPort = WebUrlManager.getInstance().getServerHost();
        activity.savedDomain = WebUrlManager.getInstance().getServerPort();

        activity.profile = activity.fillProfile(activity.profile);
        activity.profile.accountType = activity.accountType;
        WebUrlManager.getInstance().setProfile(activity.profile);
        // Show progress circle.
        activity.handler.sendEmptyMessage(activity.msgShowProgress);
        // Prevents a second attempt while one is running; handler case 10 enables both buttons
        // again.
        activity.saveButton.setEnabled(false);
        activity.exitButton.setEnabled(false);
        new Thread(new PostLoginRunnable(activity)).start();
    }
}
