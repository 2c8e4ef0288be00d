/*
 * Sends the invitations when the submit control is clicked: the soft keyboard is hidden and a new
 * RegisterContactsTask is started on the activity.
 */
package com.obvaren.emicall.ui;

import android.view.View;

import com.obvaren.emicall.utils.InputUtils;

final class InviteSendClickListener implements View.OnClickListener {
    final InviteRegistrationActivity activity;

    InviteSendClickListener(InviteRegistrationActivity inviteRegistrationActivity) {
        this.activity = inviteRegistrationActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        InputUtils.hideKeyboard(this.activity);
        // A fresh task is created per click, since an AsyncTask instance can run only once; it
        // takes no arguments.
        this.activity.new RegisterContactsTask().execute(new String[0]);
    }
}
