/*
 * Handles taps in the search results, not the full list, so the index refers to searchResultList
 * as currently filtered.
 */
package com.obvaren.emicall.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.obvaren.emicall.R;
import com.obvaren.emicall.models.ContactItem;

/**
 * Toggles a search result in the delete selection, capped at
 * ReceptionDeleteActivity.maxSelectCount.
 */
final class ReceptionItemClickListener
    implements android.widget.AdapterView.OnItemClickListener
{
    final ReceptionDeleteActivity activity;

    ReceptionItemClickListener(ReceptionDeleteActivity receptiondeleteactivity)
    {
        super();
        activity = receptiondeleteactivity;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterview, View view, int i, long l)
    {
        ContactItem contactitem = (ContactItem)activity.searchResultList.get(i);
        // Unchecking is always allowed and frees a slot under the cap.
        if(contactitem.isChecked)
        {
            contactitem.isChecked = false;
            activity.deleteList.remove(contactitem);
        } else
        if(activity.deleteList.size() < ReceptionDeleteActivity.maxSelectCount)
        {
            contactitem.isChecked = true;
            activity.deleteList.add(contactitem);
        } else
        {
            Toast.makeText(activity,
                    String.format(activity.getString(R.string.exceed_manager_member), "" + ReceptionDeleteActivity.maxSelectCount), Toast.LENGTH_SHORT)
                    .show();
        }
        // Only the search adapter is refreshed here, because the taps come from the search list.
        activity.searchAdapter.notifyDataSetChanged();
    }
}
