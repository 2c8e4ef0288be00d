/*
 * Runs off the UI thread to submit a new check-in address built from the modify screen's current
 * fields. It then posts the server reply to the activity's handler as message 4 with the tag
 * "add", and CheckInModifyHandler uses that tag to choose between the success and failure paths.
 */
package com.obvaren.emicall.ui;

import android.os.Message;

import com.obvaren.emicall.models.CheckInAddr;
import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.account.WebService;

import java.util.TimerTask;

final class AddAddrTask extends TimerTask {
    final CheckInModifyActivity activity;

    AddAddrTask(final CheckInModifyActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // The double coordinates are turned into strings by concatenating with an empty string, so
        // they reach the address object in Double.toString form.
        final CheckInAddr addr = new CheckInAddr(activity.addrName,
                activity.mapAddr, activity.longitude + "", activity.latitude
                + "", activity.range);
        Logger.info("CheckInModifyActivity",
                "addTask(), location:" + this.activity.addrName + ", map_location:"
                        + activity.mapAddr + ", longtitude:"
                        + activity.longitude + ", latitude:" + activity.latitude
                        + ", valid_range:" + this.activity.range + ", json:"
                        + addr.addJSONObject().toString());
        final String infos = WebService
                .getInstance(activity.getApplicationContext()).modifyCheckinAddrs(
                        addr.addJSONObject().toString());
        // The second element tells the shared add/edit branch of the handler which failure toast
        // text to show.
        final String[] results = {infos, "add"};
        final Message msg = activity.uiHandler
                .obtainMessage(4);
        msg.obj = results;
        activity.uiHandler.sendMessage(msg);
    }
}
