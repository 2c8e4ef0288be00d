/*
 * Dials the contact of a search row when its call button is tapped, then asks the adapter's owner
 * to clear the search.
 */
package com.obvaren.emicall.ui.adapters;

import android.text.TextUtils;
import android.view.View;

import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.utils.CallUtils;
import com.obvaren.emicall.utils.UserSession;

final class SearchDialClickListener
    implements android.view.View.OnClickListener
{
    final SearchContactAdapter adapter;
    final ContactItem item;

    SearchDialClickListener(SearchContactAdapter adapter, ContactItem item)
    {
        this.adapter = adapter;
        this.item = item;
    }

    public final void onClick(View view)
    {
        String numberBakup = item.numberBakup.trim();
        String dialNumber;
        
        // A blank backup number falls back to item.number as is; otherwise the backup number is
        // expanded with the contact's ESN head into a full number.
        if(TextUtils.isEmpty(numberBakup)) {
            dialNumber = item.number;
        } else {
            dialNumber = UserSession.getInstance().getFullNumber(numberBakup, item.n_esnhead);
        }

        CallUtils.callNumber(adapter.context, dialNumber, "com.phone.action.DIALER");
        if(this.adapter.wipeListener != null)
            this.adapter.wipeListener.wipe_search();
    }
}
