/*
 * Search box watcher for the reception-delete screen. Non-empty text runs a search and swaps the
 * full list for the results list. Cleared text hides the clear button and shows the full list
 * again.
 */
package com.obvaren.emicall.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import java.util.regex.Pattern;

final class ReceptionSearchWatcher
    implements TextWatcher
{
    final ReceptionDeleteActivity activity;

    ReceptionSearchWatcher(ReceptionDeleteActivity receptiondeleteactivity)
    {
        super();
        activity = receptiondeleteactivity;
    }

    @Override
    public final void afterTextChanged(Editable editable)
    {
    }

    @Override
    public final void beforeTextChanged(CharSequence charsequence, int i, int j, int k)
    {
    }

    @Override
    public final void onTextChanged(CharSequence charsequence, int i, int j, int k)
    {
        // An empty query shows the full list and hides the results list and the clear button. No
        // search is run.
        if(charsequence.length() == 0)
        {
            activity.clearSearchButton.setVisibility(View.GONE);
            activity.receptionListView.setVisibility(View.VISIBLE);
            activity.searchListView.setVisibility(View.GONE);
        } else
        {
            // Each non-empty change counts as a search and starts a fresh query, so typing "abc"
            // searches three times.
            EmiSipHome.increaseSearch(String.valueOf(charsequence));
            activity.clearSearchButton.setVisibility(View.VISIBLE);
            // A leading CJK character means the search is by display name
            activity.searchByDisplayName = Pattern.matches("[\u4e00-\u9fa5]", charsequence.subSequence(0, 1));
            // searchByDisplayName is set first so searchContacts can read it during this call.
            ReceptionDeleteActivity.searchContacts(activity, String.valueOf(charsequence));
            activity.receptionListView.setVisibility(View.GONE);
            activity.searchListView.setVisibility(View.VISIBLE);
        }
    }
}
