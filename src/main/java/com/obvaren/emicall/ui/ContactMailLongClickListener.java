/*
 * On long press, sends a mailto intent built from the contact's email text. If no app can handle
 * it, ActivityNotFoundException is caught and nothing happens; an empty field does nothing.
 */
package com.obvaren.emicall.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

final class ContactMailLongClickListener implements View.OnLongClickListener {
    final ContactDetailActivity activity;

    ContactMailLongClickListener(ContactDetailActivity activity) {
        this.activity = activity;
    }

    public final boolean onLongClick(View view) {
        if (!TextUtils.isEmpty(activity.emailText.getText())) {
            Intent intent = new Intent("android.intent.action.SENDTO");
            intent.setData(Uri.parse((new StringBuilder("mailto:")).append(activity.emailText.getText()).toString()));
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // No app can handle the mail intent; nothing to open.
            }
        }
        // false leaves the long press unconsumed, so the view's normal click handling may still
        // run when the finger lifts.
        return false;
    }
}
