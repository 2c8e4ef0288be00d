/*
 * Dismiss listener tied to a ContactsAdapter; it keeps the adapter reference and takes no action
 * when the dialog closes.
 */
package com.obvaren.emicall.ui.adapters;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnDismissListener {
    final ContactsAdapter contactsAdapter;

    DialogDismissListener(ContactsAdapter contactsAdapter) {
        this.contactsAdapter = contactsAdapter;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
    }
}
