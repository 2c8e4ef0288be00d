/*
 * Opens the detail page of the contact that UserSession holds as current, not one bound to a row.
 * The contact is read at click time, so it reflects whichever contact is current then.
 */
package com.obvaren.emicall.ui.adapters;

import android.view.View;
import android.widget.Toast;

import com.obvaren.emicall.R;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.utils.UserSession;

final class CurrentContactClickListener
        implements View.OnClickListener {
    final MessageAdapter adapter;

    CurrentContactClickListener(MessageAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View view) {
        UserSession.getInstance();
        ContactItem currentContact = UserSession.getCurrentContact();
        // If no current contact is set, the contact_not_exist toast is shown and no activity
        // starts.
        if (currentContact == null)
            Toast.makeText(this.adapter.context, R.string.contact_not_exist, Toast.LENGTH_SHORT).show();
        else
            this.adapter.startDetailActivity(this.adapter.context, currentContact);
    }
}
