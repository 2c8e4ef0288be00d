/*
 * Opens contact details for a tapped dialer search result, passing the contact's id, head text,
 * local-source flag and number as extras.
 */
package com.obvaren.emicall.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.obvaren.emicall.models.ContactItem;

final class SearchResultClickListener2 implements AdapterView.OnItemClickListener {
    final DialerFragment fragment;

    SearchResultClickListener2(DialerFragment dialerFragment) {
        fragment = dialerFragment;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int row, long id) {
        // The row index indexes searchList directly, so the list must match the search adapter's
        // order.
        ContactItem contact = (ContactItem) fragment.searchList.get(row);

        // The numeric n_uid is sent as a string under Key_ID.
        final String secureID = String.valueOf(contact.n_uid);

        Intent intent = new Intent();
        Bundle data = new Bundle();

        data.putString("Key_ID", secureID);
        data.putString("Key_esnhead", contact.n_esnhead);
        // isLocal marks contacts taken from the device's local address book.
        data.putBoolean("isLocal", contact.isFromLocalContacts);
        data.putString("phone_number", contact.number);

        intent.putExtras(data);
        intent.setClass(fragment.getActivity(), ContactDetailActivity.class);
        // The detail screen is started from the fragment's host activity, so the fragment must
        // still be attached when this runs.
        fragment.getActivity().startActivity(intent);
    }
}
