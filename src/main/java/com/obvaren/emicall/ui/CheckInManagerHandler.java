/*
 * Handles UI-thread results for the check-in address manager. Message 0 carries the server reply
 * to a delete request from CompanyStatusTask, and message 1 follows a list reload from
 * RefreshAddrsTask. After a reload the adapter is refreshed; while fewer than ten addresses exist
 * the add-address screen opens with the current list, and otherwise a limit toast is shown.
 */
package com.obvaren.emicall.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.obvaren.emicall.R;
import com.obvaren.emicall.models.CheckInAddr;
import com.obvaren.emicall.utils.Logger;

import java.util.ArrayList;

final class CheckInManagerHandler extends Handler {
    final CheckInManagerActivity activity;

    CheckInManagerHandler(final CheckInManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(final Message msg) {
        switch (msg.what) {
        case 0:
            Logger.info("CheckInManagerActivity",
                    "handleMessage()：, GET_COMPANY_DELETE...,");
            String result = (String) msg.obj;
            // Only the exact reply "0" counts as success; any other string shows the failure
            // toast.
            if (result.equals("0")) {
                Toast.makeText(
                        activity,
                        activity.getResources().getString(
                                R.string.check_in_modify_addr_remove_succ),
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(
                        activity,
                        activity.getResources().getString(
                                R.string.check_in_modify_addr_remove_fail),
                        Toast.LENGTH_SHORT).show();
            }
            break;

        case 1:
            // When the reload returned null, the adapter keeps its old data and the count check
            // below runs against that.
            if (activity.addrList != null) {
                activity.checkInAddrs = (ArrayList<CheckInAddr>) activity.addrList;
                activity.addrAdapter.setListData3(activity.checkInAddrs);
                activity.addrAdapter.notifyDataSetChanged();
            }
            // The count comes from the adapter, so with 9 addresses the add screen opens and with
            // 10 the limit toast appears.
            if (activity.addrAdapter.getCount() < 10) {
                final ArrayList<CheckInAddr> addrMods = (ArrayList<CheckInAddr>) activity.addrList;
                final Intent intent = new Intent(activity,
                        CheckInModifyActivity.class);
                intent.putExtra("mode", "new");
                intent.putExtra("addrs", addrMods);
                activity.startActivity(intent);
            } else {
                Toast.makeText(
                        activity,
                        activity.getResources().getString(
                                R.string.check_in_modify_addr_add_max),
                        Toast.LENGTH_SHORT).show();
            }
            break;
        }
        super.handleMessage(msg);
    }
}
