/*
 * Places a call when a row of the dialer's call-log list is tapped, using that row's number.
 */
package com.obvaren.emicall.ui;

import android.view.View;
import android.widget.AdapterView;

import com.obvaren.emicall.models.CallLogItem;
import com.obvaren.emicall.utils.CallUtils;

final class CallLogItemClickListener implements AdapterView.OnItemClickListener {
    final DialerFragment fragment;

    CallLogItemClickListener(DialerFragment dialerFragment) {
        fragment = dialerFragment;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int row, long id) {
        // The row index is used directly as an index into callLoglist, so the list must match the
        // adapter's row order.
        String number = ((CallLogItem) fragment.callLoglist.get(row)).getWebPhoneNumber();
        // The action string is passed to CallUtils alongside the number.
        CallUtils.callNumber(fragment.getActivity(), number, "com.phone.action.CALLLOG");
    }
}
