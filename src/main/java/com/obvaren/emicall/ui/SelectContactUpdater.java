/*
 * Runnable that refreshes the OK text, makes the given contact the only entry in
 * selectContactList, and then redraws the selected-contacts adapter.
 */
package com.obvaren.emicall.ui;

import com.obvaren.emicall.models.ContactItem;

final class SelectContactUpdater implements Runnable {
    final ChooseContactsActivity activity;
    final ContactItem contact;

    SelectContactUpdater(ChooseContactsActivity chooseContactsActivity, ContactItem contactitem) {
        activity = chooseContactsActivity;
        contact = contactitem;
    }

    @Override
    public final void run() {
        activity.refreshTxtOK();
        activity.selectContactList.clear();
        activity.selectContactList.add(contact);
        activity.selectContactAdapter.notifyDataSetChanged();
    }
}
