/*
 * Forwards a tap on a telemarketing row to the adapter's mTeleCallClickListener with that row's
 * customer item, and does nothing when no listener is set.
 */
package com.obvaren.emicall.ui.adapters;

import android.view.View;

import com.obvaren.emicall.models.TeleCustomerItem;

final class TeleMarketClickListener
    implements android.view.View.OnClickListener
{
    final TeleMarketAdapter adapter;
    final TeleCustomerItem item;

    TeleMarketClickListener(TeleMarketAdapter adapter,
    		TeleCustomerItem item)
    {
        this.adapter = adapter;
        this.item = item;
    }

    public final void onClick(View view)
    {
        if(adapter.mTeleCallClickListener != null)
        {
        	adapter.mTeleCallClickListener.onTeleCallClick(item);
        }
    }
}
