/*
 * Runs the confirmed delete of a call-log entry and its related logs, then closes the confirmation
 * dialog.
 */
package com.obvaren.emicall.ui;

import android.view.View;

import com.obvaren.emicall.models.CallLogItem;

final class DeleteLogConfirmListener implements View.OnClickListener {
    final String opArray[];
    final CallLogItem item;
    final DialerFragment fragment;
    final int position;

    DeleteLogConfirmListener(DialerFragment dialerFragment, String[] ArrayString, CallLogItem calllogItem, int pos) {
        fragment = dialerFragment;
        opArray = ArrayString;
        item = calllogItem;
        position = pos;
    }

    @Override
    public final void onClick(View view) {
        // Deletion runs first, using the same labels, entry and position that were handed to the
        // confirm dialog.
        fragment.deleteRelativeLog(opArray, item, position);
        fragment.dialog.cancel();
    }
}
