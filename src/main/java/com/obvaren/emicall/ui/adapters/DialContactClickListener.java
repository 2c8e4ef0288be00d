/*
 * Dials the number of the contact bound to a row when clicked, passing it to CallUtils with the
 * adapter's context.
 */
package com.obvaren.emicall.ui.adapters;

import android.text.TextUtils;
import android.view.View;

import com.obvaren.emicall.account.WebUrlManager;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.utils.CallUtils;

final class DialContactClickListener implements View.OnClickListener {

    final ContactItem contact;

    final ContactsAdapter holder;

    DialContactClickListener(final ContactsAdapter holder, final ContactItem contact) {
        this.holder = holder;
        this.contact = contact;
    }

    @Override
    public final void onClick(final View v) {
        String number;
        // Local contacts try mobile, then telephone, then office_phone; if all are empty, the last
        // empty value is still passed on.
        if (this.contact.isFromLocalContacts) {
            number = this.contact.mobile;
            if (TextUtils.isEmpty(number)) {
                number = this.contact.telephone;
            }
            if (TextUtils.isEmpty(number)) {
                number = this.contact.office_phone;
            }
        } else {
            final String esnhead = this.contact.n_esnhead;
            // Other contacts get their n_esnhead prefixed when it differs from the one on
            // WebUrlManager.getInstance().getContact(), e.g. "12" and "345" dial "12345"; a null
            // or matching prefix dials number alone.
            if (esnhead != null && !esnhead.equals(WebUrlManager.getInstance().getContact().n_esnhead)) {
                number = this.contact.n_esnhead + this.contact.number;
            } else {
                number = this.contact.number;
            }
        }
        CallUtils.callNumber(this.holder.context, number, "com.phone.action.DIALER");
    }
}
