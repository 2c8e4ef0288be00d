/*
 * Opens a mail app addressed to the contact's email when the email field is tapped, or shows a
 * toast when no app can handle the intent.
 */
package com.obvaren.emicall.ui;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.obvaren.emicall.R;

final class ContactEmailClickListener implements View.OnClickListener {
    final ContactDetailActivity activity;

    ContactEmailClickListener(ContactDetailActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View view) {
        // An empty field does nothing.
        if (!TextUtils.isEmpty(activity.emailText.getText())) {
            Intent intent = new Intent("android.intent.action.SENDTO");
            intent.setData(Uri.parse((new StringBuilder("mailto:")).append(activity.emailText.getText()).toString()));
            // resolveActivity is checked first, so startActivity is only called when a handler
            // exists; otherwise it would throw ActivityNotFoundException.
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(intent);
            } else {
                android.widget.Toast.makeText(activity.getApplicationContext(), R.string.none_email_app_tip, android.widget.Toast.LENGTH_SHORT).show();
            }
        }
    }
}
