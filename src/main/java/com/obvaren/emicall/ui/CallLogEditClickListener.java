/*
 * Handles the edit choice in a call-log entry's option dialog by closing that dialog and opening
 * contact editing for the entry's number.
 */
package com.obvaren.emicall.ui;

import android.view.View;

import com.obvaren.emicall.models.CallLogItem;

final class CallLogEditClickListener implements View.OnClickListener {
    final CallLogItem item;
    final DialerFragment fragment;


    CallLogEditClickListener(DialerFragment dialerFragment, CallLogItem calllogItem) {
        item = calllogItem;
        fragment = dialerFragment;
    }

    @Override
    public final void onClick(View view) {
        // The chooser is dismissed before contact editing opens so it is not left showing behind
        // the new screen.
        fragment.mChooseDialog.dismiss();
        fragment.openContactsEdit(item.getWebPhoneNumber());
    }
}
