/*
 * Applies UI updates for the company contacts fragment by message code: 100 loads the fragment's
 * alls list into its adapter and redraws it, 200 shows the loading-contacts toast, and any other
 * code is ignored.
 */
package com.obvaren.emicall.ui;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.obvaren.emicall.R;
import com.obvaren.emicall.utils.Logger;

final class CompanyContactsHandler extends Handler {
    final CompanyContactsListFragment fragment;

    CompanyContactsHandler(CompanyContactsListFragment companycontactslistfragment) {
        fragment = companycontactslistfragment;
    }

    @Override
    public final void dispatchMessage(Message message) {
        switch (message.what) {
            case 100:
                Logger.info("CompanyContactsListFragment", "Refresh UI!");
                // When the adapter does not exist yet, this message has no effect.
                if (fragment.mAdapter != null) {
                    fragment.mAdapter.setData(fragment.alls);
                    fragment.mAdapter.notifyDataSetChanged();
                }
                break;
            case 200:
                // A duration of 0 is Toast.LENGTH_SHORT.
                Toast.makeText(fragment.app, fragment.getResources().getString(R.string.loading_contacts), 0).show();
                break;
            default:
                break;
        }
    }
}
