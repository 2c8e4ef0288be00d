/*
 * Click handler for a dialog button that cancels the dialog it was pressed in.
 */
package com.obvaren.emicall.ui.adapters;

import android.content.DialogInterface;

final class CancelDialogClickListener2 implements DialogInterface.OnClickListener {

    final ContactsAdapter adapter;

    CancelDialogClickListener2(final ContactsAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        dialog.cancel();
    }
}
