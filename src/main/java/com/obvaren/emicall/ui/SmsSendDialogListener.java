/*
 * Dialog button handler that opens a messaging app with a recipient URI and prefilled text, then
 * cancels the dialog and closes the info screen.
 */
package com.obvaren.emicall.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class SmsSendDialogListener implements DialogInterface.OnClickListener {
    final ConferenceInfoActivity activity;
    final StringBuilder smsTo;
    final StringBuilder smsBody;

    SmsSendDialogListener(ConferenceInfoActivity activity, StringBuilder smsTo, StringBuilder smsBody) {
        this.activity = activity;
        this.smsTo = smsTo;
        this.smsBody = smsBody;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Both builders are read only when the button is clicked, so text appended after
        // construction is included; smsTo must already hold a complete URI, because it is parsed
        // as it stands.
        Uri smsToUri = Uri.parse(smsTo.toString());
        Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
        mIntent.putExtra("sms_body", smsBody.toString());
        mIntent.setFlags(0x10000000);
        this.activity.startActivity(mIntent);
        dialog.cancel();

        this.activity.finish();
    }
}
