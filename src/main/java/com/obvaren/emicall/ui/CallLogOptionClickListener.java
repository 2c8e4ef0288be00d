/*
 * Replaces a call-log entry's option chooser with a confirmation dialog that carries the same
 * operation labels, entry and list position.
 */
package com.obvaren.emicall.ui;

import android.view.View;

import com.obvaren.emicall.models.CallLogItem;

final class CallLogOptionClickListener implements View.OnClickListener {
    final String opArray[];
    final DialerFragment fragment;
    final CallLogItem item;
    final int position;

    CallLogOptionClickListener(DialerFragment dialerFragment, String[] ArrayString, CallLogItem calllogItem, int pos) {
        opArray = ArrayString;
        fragment = dialerFragment;
        item = calllogItem;
        position = pos;
    }

    @Override
    public final void onClick(View view) {
        // The chooser is dismissed before the confirm dialog is built so only one dialog is on
        // screen.
        fragment.mChooseDialog.dismiss();
        fragment.buildConfirmDialog(opArray, item, position);
    }
}
