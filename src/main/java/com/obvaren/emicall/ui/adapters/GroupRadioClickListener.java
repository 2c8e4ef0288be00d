/*
 * Click handler for the two group-scope radio buttons: radio_self_group clears the adapter's
 * dialogShowing flag, radio_all_group sets it, and any other view id leaves it unchanged;
 * DialogItemClickListener later passes this flag along when sending.
 */
package com.obvaren.emicall.ui.adapters;

import android.view.View;

import com.obvaren.emicall.R;

final class GroupRadioClickListener implements View.OnClickListener {
    final ContactsAdapter contactsAdapter;

    GroupRadioClickListener(ContactsAdapter contactsAdapter) {
        this.contactsAdapter = contactsAdapter;
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.radio_self_group:
                this.contactsAdapter.dialogShowing = false;
                return;
            case R.id.radio_all_group:
                this.contactsAdapter.dialogShowing = true;
                return;
            default:
                return;
        }
    }
}
