/*
 * Runs on the thread that created BasePrefsWizardActivity and turns numbered messages into UI
 * changes. Message 7 shows a non-cancelable progress dialog and 8 dismisses it. Message 10
 * re-enables the buttons, shows the failure dialog and restores the profile saved before the
 * attempt. Message 11 writes the filled profile to the content provider, raises a low log level,
 * reloads the SIP profile and opens the dialer with the share extras, then finishes.
 */
package com.obvaren.emicall.ui.wizards;

import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.obvaren.emicall.R;
import com.obvaren.emicall.account.WebUrlManager;
import com.obvaren.emicall.api.SipProfile;
import com.obvaren.emicall.db.DBHelper;

final class PrefsWizardHandler extends Handler {

    final BasePrefsWizardActivity activity;

    PrefsWizardHandler(BasePrefsWizardActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void dispatchMessage(Message msg) {
        switch (msg.what) {
            case 7: {
                // Progress dialog bar
                activity.progressDialog = new ProgressDialog(activity);
                String smsg = activity.getResources().getString(
                        R.string.edit_download_please_wait);
                activity.progressDialog.setMessage(smsg);
                // Not cancelable, so only message 8 or the activity's onPause can remove it.
                activity.progressDialog.setCancelable(false);
                activity.progressDialog.show();
                break;
            }
            case 8: {
                if (null != activity.progressDialog && activity.progressDialog.isShowing()) {
                    activity.progressDialog.dismiss();// close the dialog
                }
                break;
            }
            case 10: {
                // Login failed: restore the previous profile
                activity.saveButton.setEnabled(true);
                activity.exitButton.setEnabled(true);

                activity.showLoginFailedDialog();

                // Puts back the profile that SaveClickListener captured before it replaced it with
                // the new one.
                WebUrlManager.getInstance().setProfile(activity.savedProfile);
                break;
            }
            case 11: {
                // Login succeeded: store the profile
                String checkedAccountType = activity.accountType;
                activity.profile = activity.fillProfile(activity.profile);
                activity.profile.accountType = checkedAccountType;

                if (activity.profile.id == -1L) {
                    // Insert a new account,first delete all old accounts
                    DBHelper.getInstance();
                    // All stored profiles are deleted before the insert, so a new account leaves
                    // exactly one row.
                    DBHelper.clearSipProfiles();
                    Uri uri = activity.getContentResolver().insert(
                            SipProfile.CONTENT_URI, activity.profile.getDbContentValues());
                    // Keeping the new row id means a later save on this activity takes the update
                    // branch.
                    activity.profile.id = ContentUris.parseId(uri);

                } else {
                    // Just update the account
                    activity.getContentResolver().update(
                            ContentUris.withAppendedId(
                                    SipProfile.CONTENT_ID_URI_BASE, activity.profile.id),
                            activity.profile.getDbContentValues(), null, null);
                }

                // Levels below 2 (1 when log_level was never set) are raised to 3.
                int level = activity.prefs.getLogLevel();
                if (level < 2) {
                    activity.prefs.put("log_level", "3");
                }
                // Read back through the stored column names, "username" and "data", that
                // fillProfile filled.
                activity.username = activity.profile.getDbContentValues().getAsString("username");
                activity.password = activity.profile.getDbContentValues().getAsString("data");

                activity.app.reloadSipProfile();

                // Go to the dialer
                Intent resultIntent = new Intent("com.phone.action.DIALER");
                // NEW_TASK together with SINGLE_TOP reuses a dialer that is already on top instead
                // of stacking a second copy.
                resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                resultIntent.putExtra("is_share_intent",
                        activity.isShareIntent);
                resultIntent.putExtra("share_type", activity.shareType);
                resultIntent.putExtra("share_text", activity.shareText);
                resultIntent.putExtra("share_path", activity.sharePath);
                activity.startActivity(resultIntent);
                activity.finish();
                break;
            }
        }
    }
}
