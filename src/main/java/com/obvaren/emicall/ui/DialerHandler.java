/*
 * Applies background results to the dialer screen on the UI thread. What 5 swaps in a freshly
 * loaded call log, 6 shows contact matches for the typed digits, 7 reloads the call log, and 8
 * handles a connect timeout. The typed digits decide which list shows: with no digits the call log
 * is shown, otherwise the search list replaces it.
 */
package com.obvaren.emicall.ui;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.utils.Logger;

import java.util.ArrayList;

final class DialerHandler extends Handler {
    final DialerFragment fragment;

    DialerHandler(DialerFragment dialerFragment) {
        super();
        fragment = dialerFragment;
    }

    /**
     * Overriding dispatchMessage instead of handleMessage means Runnables posted to this handler
     * are not run; only message codes are acted on.
     */
    @Override
    public final void dispatchMessage(Message msg) {
        switch (msg.what) {
            case 5:
                // A null subLoglist keeps the previous call log rather than clearing it.
                if (fragment.subLoglist != null) {
                    fragment.callLoglist.clear();
                    fragment.callLoglist.addAll(fragment.subLoglist);
                }
                if (TextUtils.isEmpty(fragment.digits.getText())) {
                    fragment.lvSearchList.setVisibility(View.GONE);
                }
                if (fragment.callLoglist.size() == 0) {
                    fragment.emptyCall.setVisibility(View.VISIBLE);
                    fragment.lvCalllog.setVisibility(View.GONE);
                } else {
                    fragment.emptyCall.setVisibility(View.GONE);
                    // The call log is only made visible when no digits are typed, so an active
                    // search keeps its results on screen while the log refreshes.
                    if (TextUtils.isEmpty(fragment.digits.getText())) {
                        fragment.lvCalllog.setVisibility(View.VISIBLE);
                    }
                }
                if (fragment.callLogAdapter != null) {
                    fragment.callLogAdapter.notifyDataSetChanged();
                }
                return;

            case 6:
                // Results arriving after the digits were cleared are dropped, so stale matches
                // never reappear over the call log.
                if (fragment.digits.getText().length() == 0) return;

                ArrayList<ContactItem> matches = (ArrayList)msg.obj;
                // A null result keeps the previous matches in searchList.
                if (matches != null) {
                    fragment.searchList.clear();
                    fragment.searchList.addAll(matches);
                }

                Logger.info("DialerFragment", "searching:" + fragment.digits.getText() + ",match:" + fragment.searchList.size());

                EmiSipHome.increaseSearch(fragment.digits.getText().toString());
                fragment.listLayout.setVisibility(View.VISIBLE);
                fragment.emptyCall.setVisibility(View.GONE);
                fragment.lvCalllog.setVisibility(View.GONE);
                fragment.lvSearchList.setVisibility(View.VISIBLE);
                fragment.searchContactAdapter.notifyDataSetChanged();
                return;

            case 7:
                fragment.getCallLog();
                return;

            case 8:
                Logger.info("DialerFragment", "timeout");
                // The connect time is set to 25000 before the state is refreshed, so
                // updateNetworkConnectState sees the timed-out value.
                fragment.currentConnectTime = 25000;
                fragment.updateNetworkConnectState();
                return;
            default:

                return;
        }
    }
}
