/*
 * Performs the same teardown as the cancel listener, then fires an ACTION_VIEW intent for the
 * fixed portal address. Whichever installed app handles web links opens the registration page.
 */
package com.obvaren.emicall.ui.wizards;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

// Closes the dialog and opens the registration page
final class CustomRegisterClickListener implements View.OnClickListener {

    final RegCodeActivity activity;

    CustomRegisterClickListener(RegCodeActivity args0) {
        this.activity = args0;
    }

    @Override
    public final void onClick(View arg0) {
        if (activity.enterpriseDialog != null) {
            activity.enterpriseDialog.cancel();
        }
        RegCodeActivity.closeEnterpriseDialog(activity);
        Uri uri = Uri.parse("http://portal.example/Home/Mobile/customRegister");
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        activity.startActivity(intent);
    }
}
