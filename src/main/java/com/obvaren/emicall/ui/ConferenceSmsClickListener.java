/*
 * Sends conference details by SMS when clicked. Both builders are read at click time, so any text
 * appended to them after construction is included.
 */
package com.obvaren.emicall.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class ConferenceSmsClickListener implements View.OnClickListener {
    final ConferenceListActivity activity;

    ConferenceSmsClickListener(ConferenceListActivity activity, StringBuilder uri, StringBuilder body, AlertDialog dialog) {
        this.activity = activity;
        uriBuilder = uri;
        bodyBuilder = body;
        this.dialog = dialog;
    }

    public final void onClick(View view) {
        // A URI still equal to "smsto:" has no recipient, so the click does nothing and the dialog
        // stays open.
        if (!"smsto:".equals(uriBuilder.toString())) {
            Uri uri = Uri.parse(uriBuilder.toString());
            Intent intent = new Intent("android.intent.action.SENDTO", uri);
            intent.putExtra("sms_body", bodyBuilder.toString());
            // 0x10000000 is Intent.FLAG_ACTIVITY_NEW_TASK.
            intent.setFlags(0x10000000);
            activity.startActivity(intent);
            dialog.cancel();
        }
    }

    private final StringBuilder uriBuilder;
    private final StringBuilder bodyBuilder;
    private final AlertDialog dialog;
}
