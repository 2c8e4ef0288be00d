/*
 * Item tap handler for the private contacts list. It toggles a contact's checked state, but only
 * when the parent activity accepts the add or remove, then redraws the list.
 */
package com.obvaren.emicall.ui;

import android.view.View;
import android.widget.AdapterView;

import com.obvaren.emicall.models.ContactItem;

final class ContactItemClickListener
    implements android.widget.AdapterView.OnItemClickListener
{
    final PrivateContactsListFragment fragment;

    ContactItemClickListener(PrivateContactsListFragment privatecontactslistfragment)
    {
        super();
        fragment = privatecontactslistfragment;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterview, View view, int i, long l)
    {
        ContactItem contactitem = (ContactItem)fragment.contactList.get(i);
        // The flag changes only when removeFromList or addCheckedList returns true. A refused call
        // leaves the item as it was, and the adapter is refreshed either way.
        if(contactitem.isChecked)
        {
            if(fragment.parentActivity.removeFromList(contactitem))
                contactitem.isChecked = false;
        } else
        if(fragment.parentActivity.addCheckedList(contactitem))
            contactitem.isChecked = true;
        fragment.combineContactAdapter.notifyDataSetChanged();
    }
}
