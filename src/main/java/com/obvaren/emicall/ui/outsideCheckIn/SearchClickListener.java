/*
 * One click listener serves two views of the customer search screen, told apart by view id: the
 * cancel text closes the screen and the delete icon empties the search field.
 */
package com.obvaren.emicall.ui.outsideCheckIn;

import android.view.View;
import android.view.View.OnClickListener;

import com.obvaren.emicall.R;

final class SearchClickListener implements OnClickListener
{
    final OutsideCustomerSearchActivity activity;

    SearchClickListener(OutsideCustomerSearchActivity paramActivity)
    {
        this.activity = paramActivity;
    }

    public final void onClick(View view)
    {
        switch (view.getId()) {
            // cancel search
            case R.id.tv_customer_circle_search_cancel:
                activity.finish();
                break;
            // clear search key
            case R.id.iv_search_delete:
                // Setting the text fires any TextWatcher on the field, this time with an empty
                // key.
                activity.searchInput.setText("");
                break;

            default:

        }
    }
}
