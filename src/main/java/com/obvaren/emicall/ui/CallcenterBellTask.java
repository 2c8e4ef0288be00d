/*
 * A timer job that runs the blocking WebService request for the call-center bell at the activity's
 * current apply time. It posts {status, type} as a what=0 message; the handler's case 0 closes the
 * apply dialog and, while recordingFlag is set, queues playback.
 */
package com.obvaren.emicall.ui;

import android.os.Message;

import com.obvaren.emicall.account.WebService;
import com.obvaren.emicall.utils.Logger;

import java.util.TimerTask;

final class CallcenterBellTask extends TimerTask {
    final EnterpriseRingsActivity activity;
    final String type;
    final String callcenterParam;

    CallcenterBellTask(EnterpriseRingsActivity activity, String callcenterParam, String type) {
        this.activity = activity;
        this.callcenterParam = callcenterParam;
        this.type = type;
    }

    @Override
    public final void run() {
        WebService.getInstance(activity.getApplicationContext());
        String status = WebService.getInstance().getCallcenterBell(activity.enterpriseRings.applyTime, // mBellParam
                callcenterParam);
        Logger.info("EnterpriseRingsActivity", "getThread(), getCallcenterBell()..., mBellParam.applyTime: " + activity.enterpriseRings.applyTime + ", status:"
                + status + ", type:" + type);
        // Only two elements: index 0 is the status and index 1 the type, which the handler's case
        // 0 reads as make0[0] and make0[1].
        String[] makeInfo = { status, type };
        Message msg = new Message();
        msg.what = 0;
        msg.obj = makeInfo;
        activity.messageHandler.sendMessage(msg);
    }
}
