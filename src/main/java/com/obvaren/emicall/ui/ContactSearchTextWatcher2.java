/*
 * Drives live filtering of the invite screen's contact list from the search box. An empty query
 * restores the full list, with manually chosen contacts ahead of all contacts, and refreshes the
 * adapter. Any other query sets the activity's name-search flag from its first character and
 * passes the whole query to the activity's filter routine.
 */
package com.obvaren.emicall.ui;

import android.text.Editable;
import android.text.TextWatcher;

import java.util.regex.Pattern;

final class ContactSearchTextWatcher2 implements TextWatcher {
    final InviteRegistrationActivity activity;

    ContactSearchTextWatcher2(InviteRegistrationActivity inviteRegistrationActivity) {
        this.activity = inviteRegistrationActivity;
    }

    @Override // android.text.TextWatcher
    public final void afterTextChanged(Editable editable) {
    }

    @Override // android.text.TextWatcher
    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override // android.text.TextWatcher
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // An empty query skips the filter entirely and rebuilds displayContacts from the two
        // source lists.
        if (charSequence.length() == 0) {
            this.activity.displayContacts.clear();
            this.activity.displayContacts.addAll(this.activity.allContacts);
            if (this.activity.manualContacts.size() != 0) {
                // Inserting at index 0 puts manual selections first. This gives the same
                // manual-then-all order that the item click listener uses when it rebuilds.
                this.activity.displayContacts.addAll(0, this.activity.manualContacts);
            }
            this.activity.contactsAdapter.notifyDataSetChanged();
            return;
        }
        // Search by name when the first character is a CJK ideograph
        this.activity.searchByName = Pattern.matches("[\u4e00-\u9fa5]", charSequence.subSequence(0, 1));
        // Example: a query starting with 张 sets searchByName to true, while "138" sets it to
        // false. In both cases the full string is passed on.
        InviteRegistrationActivity.filterContacts(this.activity, String.valueOf(charSequence));
    }
}
