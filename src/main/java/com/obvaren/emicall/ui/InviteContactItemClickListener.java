/*
 * Toggles a contact's selection for invitation when a row of the invite list is clicked. Rows are
 * told apart by flags: local-contact rows and search-result rows select or deselect, and any other
 * row, including the selection copies this listener creates, only deselects. Selecting adds a
 * fresh copy to manualContacts, capped at 15 and only for numbers that pass checkPhoneNumber.
 * After each change, displayContacts is rebuilt as manualContacts followed by allContacts, and the
 * letter index and adapter are refreshed. The submit button is clickable only while something is
 * selected.
 */
package com.obvaren.emicall.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.obvaren.emicall.R;
import com.obvaren.emicall.models.ContactItem;

final class InviteContactItemClickListener implements AdapterView.OnItemClickListener {
    final InviteRegistrationActivity activity;

    InviteContactItemClickListener(InviteRegistrationActivity inviteRegistrationActivity) {
        this.activity = inviteRegistrationActivity;
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public final void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
        // Position i indexes displayContacts as it was when clicked. Every branch reads the row
        // before the rebuild clears and refills the list.
        if (((ContactItem) this.activity.displayContacts.get(i)).isFromLocalContacts) {
            if (((ContactItem) this.activity.displayContacts.get(i)).isChecked) {
                // Deselecting a local row removes its copy from manualContacts by number and
                // unchecks the row.
                for (int index = 0; index < this.activity.manualContacts.size(); index++) {
                    if (((ContactItem) this.activity.manualContacts.get(index)).number == ((ContactItem) this.activity.displayContacts.get(i)).number) {
                        this.activity.manualContacts.remove(index);
                        ((ContactItem) this.activity.displayContacts.get(i)).isChecked = false;
                    }
                }
                // The rebuild runs once, after the loop.
                this.activity.displayContacts.clear();
                this.activity.displayContacts.addAll(this.activity.manualContacts);
                this.activity.displayContacts.addAll(this.activity.allContacts);
                InviteRegistrationActivity.updateLetterIndex(this.activity, this.activity.displayContacts);
                this.activity.contactsAdapter.notifyDataSetChanged();
            } else {
                ContactItem contactItem = (ContactItem) this.activity.displayContacts.get(i);
                InviteRegistrationActivity inviteRegistrationActivity = this.activity;
                // A number rejected by checkPhoneNumber shows the mobile-number prompt and returns
                // before the submit-button update at the end, leaving the selection unchanged.
                if (!InviteRegistrationActivity.checkPhoneNumber(contactItem.number)) {
                    Toast.makeText(this.activity, R.string.invite_mobile_prompt, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Cap of 15 selections: with 15 already chosen, a 16th click is refused and the
                // limit is formatted into the message. Deselecting still works because it takes
                // the other branch.
                if (this.activity.manualContacts.size() >= 15) {
                    Toast.makeText(this.activity, String.format(this.activity.getString(R.string.invite_error_prompt), "15"), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The clicked row stays in allContacts marked as checked, while a separate copy
                // goes into manualContacts.
                contactItem.isChecked = true;
                // The copy has both source flags false, so clicking it in the rebuilt list falls
                // into the last branch and deselects it. It is also marked as top user, checked
                // and not admin, and it keeps the number, name, image flag and the n_ fields.
                ContactItem selectedCopy = new ContactItem();
                selectedCopy.number = contactItem.number;
                selectedCopy.displayname = contactItem.displayname;
                selectedCopy.hasImage = contactItem.hasImage;
                selectedCopy.setAdminRole(false);
                selectedCopy.isChecked = true;
                selectedCopy.isFromLocalContacts = false;
                selectedCopy.isFromSearch = false;
                selectedCopy.isTopUser = true;
                selectedCopy.n_uid = contactItem.n_uid;
                selectedCopy.n_esnhead = contactItem.n_esnhead;
                selectedCopy.n_groups = contactItem.n_groups;
                // Appending keeps earlier selections first in the rebuilt list, in the order they
                // were chosen.
                this.activity.manualContacts.add(selectedCopy);
                this.activity.displayContacts.clear();
                this.activity.displayContacts.addAll(this.activity.manualContacts);
                this.activity.displayContacts.addAll(this.activity.allContacts);
                InviteRegistrationActivity.updateLetterIndex(this.activity, this.activity.displayContacts);
                this.activity.contactsAdapter.notifyDataSetChanged();
            }
        } else if (((ContactItem) this.activity.displayContacts.get(i)).isFromSearch) {
            if (((ContactItem) this.activity.displayContacts.get(i)).isChecked) {
                // Unchecks matching entries in the full list so they no longer show as selected
                // after the rebuild.
                for (int index = 0; index < this.activity.allContacts.size(); index++) {
                    ContactItem contact = (ContactItem) this.activity.allContacts.get(index);
                    if (contact.number.equals(((ContactItem) this.activity.displayContacts.get(i)).number)) {
                        contact.isChecked = false;
                    }
                }
                for (int index = 0; index < this.activity.manualContacts.size(); index++) {
                    ContactItem manualContact = (ContactItem) this.activity.manualContacts.get(index);
                    if (manualContact.number.equals(((ContactItem) this.activity.displayContacts.get(i)).number)) {
                        this.activity.manualContacts.remove(manualContact);
                    }
                }
                this.activity.displayContacts.clear();
                this.activity.displayContacts.addAll(this.activity.manualContacts);
                this.activity.displayContacts.addAll(this.activity.allContacts);
                InviteRegistrationActivity.updateLetterIndex(this.activity, this.activity.displayContacts);
                this.activity.contactsAdapter.notifyDataSetChanged();
            } else {
                InviteRegistrationActivity inviteRegistrationActivity = this.activity;
                if (!InviteRegistrationActivity.checkPhoneNumber(((ContactItem) this.activity.displayContacts.get(i)).number)) {
                    Toast.makeText(this.activity, R.string.invite_mobile_prompt, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (this.activity.manualContacts.size() >= 15) {
                    Toast.makeText(this.activity, String.format(this.activity.getString(R.string.invite_error_prompt), "15"), Toast.LENGTH_SHORT).show();
                    return;
                }
                ((ContactItem) this.activity.displayContacts.get(i)).isChecked = true;
                // Both the search row and each full-list entry with an equal number end up
                // checked, so the full list shows the selection once the search is gone.
                for (int index = 0; index < this.activity.allContacts.size(); index++) {
                    ContactItem contact = (ContactItem) this.activity.allContacts.get(index);
                    // This pass uses equals, like the search deselect passes; the other deselect passes use ==.
                    if (contact.number.equals(((ContactItem) this.activity.displayContacts.get(i)).number)) {
                        contact.isChecked = true;
                    }
                }
                // Same copy layout as in the local branch, so this copy also deselects through the
                // last branch.
                ContactItem searchCopy = new ContactItem();
                searchCopy.number = ((ContactItem) this.activity.displayContacts.get(i)).number;
                searchCopy.displayname = ((ContactItem) this.activity.displayContacts.get(i)).displayname;
                searchCopy.hasImage = ((ContactItem) this.activity.displayContacts.get(i)).hasImage;
                searchCopy.setAdminRole(false);
                searchCopy.isChecked = true;
                searchCopy.isFromLocalContacts = false;
                searchCopy.isFromSearch = false;
                searchCopy.isTopUser = true;
                searchCopy.n_uid = ((ContactItem) this.activity.displayContacts.get(i)).n_uid;
                searchCopy.n_esnhead = ((ContactItem) this.activity.displayContacts.get(i)).n_esnhead;
                searchCopy.n_groups = ((ContactItem) this.activity.displayContacts.get(i)).n_groups;
                this.activity.manualContacts.add(searchCopy);
                this.activity.displayContacts.clear();
                this.activity.displayContacts.addAll(this.activity.manualContacts);
                this.activity.displayContacts.addAll(this.activity.allContacts);
                InviteRegistrationActivity.updateLetterIndex(this.activity, this.activity.displayContacts);
                this.activity.contactsAdapter.notifyDataSetChanged();
            }
            // Runs after a select or a deselect, but not after either early return, so a rejected
            // search click keeps the query in the box.
            this.activity.searchEditText.setText("");
        } else {
            // Rows with neither source flag, such as the copies made above, can only be
            // deselected. Matching full-list entries are unchecked and the copy leaves
            // manualContacts.
            for (int index = 0; index < this.activity.allContacts.size(); index++) {
                ContactItem contact = (ContactItem) this.activity.allContacts.get(index);
                if (contact.number == ((ContactItem) this.activity.displayContacts.get(i)).number) {
                    contact.isChecked = false;
                }
            }
            for (int index = 0; index < this.activity.manualContacts.size(); index++) {
                ContactItem manualContact = (ContactItem) this.activity.manualContacts.get(index);
                if (manualContact.number == ((ContactItem) this.activity.displayContacts.get(i)).number) {
                    this.activity.manualContacts.remove(manualContact);
                }
            }
            this.activity.displayContacts.clear();
            this.activity.displayContacts.addAll(this.activity.manualContacts);
            this.activity.displayContacts.addAll(this.activity.allContacts);
            InviteRegistrationActivity.updateLetterIndex(this.activity, this.activity.displayContacts);
            this.activity.contactsAdapter.notifyDataSetChanged();
        }
        // Reached after every successful toggle; an empty selection disables submission.
        if (this.activity.manualContacts.size() > 0) {
            this.activity.submitButton.setClickable(true);
        } else {
            this.activity.submitButton.setClickable(false);
        }
    }
}
