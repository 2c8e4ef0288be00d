/*
 * Submits changes to an existing check-in address on a timer thread. It builds the address,
 * including its id, from the modify screen's fields and sends modifyJSONObject through the same
 * server call used for adds. The reply is posted with the tag "edit" as message 6 for
 * CheckInModifyHandler.
 */
package com.obvaren.emicall.ui;

import android.os.Message;

import com.obvaren.emicall.models.CheckInAddr;
import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.account.WebService;

import java.util.TimerTask;

final class EditAddrTask extends TimerTask {
    final CheckInModifyActivity activity;

    EditAddrTask(final CheckInModifyActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Unlike AddAddrTask, addrId is passed first and the JSON comes from modifyJSONObject
        // rather than addJSONObject.
        final CheckInAddr addr = new CheckInAddr(this.activity.addrId,
                this.activity.addrName, this.activity.mapAddr, activity.longitude
                + "", activity.latitude + "", this.activity.range);
        Logger.info("CheckInModifyActivity",
                "editTask(), location:" + this.activity.addrName + ", map_location:"
                        + this.activity.mapAddr + ", longtitude:"
                        + activity.longitude + ", latitude:" + activity.latitude
                        + ", valid_range:" + this.activity.range + ", id:"
                        + this.activity.addrId + ", json:"
                        + addr.modifyJSONObject().toString());
        final String infos = WebService
                .getInstance(activity.getApplicationContext()).modifyCheckinAddrs(
                        addr.modifyJSONObject().toString());
        // Message 6 shares the add branch in the handler, where "edit" selects the edit failure
        // text.
        final String[] results = {infos, "edit"};
        final Message msg = activity.uiHandler
                .obtainMessage(6);
        msg.obj = results;
        activity.uiHandler.sendMessage(msg);
    }
}
