/*
 * Answers the confirm dialog raised for a list item: confirming replays the stored item click, and
 * cancelling closes the dialog.
 */
package com.obvaren.emicall.ui;

import android.widget.AdapterView;

import com.obvaren.emicall.widgets.ConfirmAlertDialog;

final class AlertDialogCallback implements ConfirmAlertDialog.ConfirmCallback {
    final ChooseContactsActivity activity;
    final AdapterView.OnItemClickListener listener;
    final int position;

    AlertDialogCallback(ChooseContactsActivity chooseContactsActivity, AdapterView.OnItemClickListener onitemclicklistener, int i) {
        activity = chooseContactsActivity;
        listener = onitemclicklistener;
        position = i;
    }

    @Override
    public final void onConfirm() {
        // Parent and view are passed as null and the position doubles as the id;
        // SearchItemClickListener takes its null-view branch on such a call and toggles the item
        // directly.
        listener.onItemClick(null, null, position, position);
    }

    @Override
    public final void onCancel() {
        activity.myAlertDialog.dismiss();
        // Clearing the field lets later code see that no dialog is open.
        activity.myAlertDialog = null;
    }

}
