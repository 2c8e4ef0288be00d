/*
 * A timer job that downloads the recorded ring for the current apply time to recordDir +
 * savedFileName and posts the returned status as a what=53 message.
 */
package com.obvaren.emicall.ui;

import android.os.Message;

import com.obvaren.emicall.account.WebService;
import com.obvaren.emicall.utils.Logger;

import java.util.TimerTask;

/**
 * 下载已录制的环铃
 */
final class RecordRingsDownloadTask extends TimerTask {
    final EnterpriseRingsActivity activity;

    RecordRingsDownloadTask(EnterpriseRingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        WebService.getInstance(activity.getApplicationContext());
        String path = activity.recordDir + activity.savedFileName;
        String status = WebService.getInstance().getCallcenterBell(activity.enterpriseRings.applyTime, path);
        Logger.info("EnterpriseRingsActivity", "downloadRecordRingsTask..., mBellParam.applyTime: " + activity.enterpriseRings.applyTime + ", status:" + status);
        Message msg = new Message();
        msg.what = 53;
        // The handler's case 53 treats "-1" as the downloaded case and shows the audio length; any
        // other value, null included, gives a download-failed toast.
        msg.obj = status;
        activity.messageHandler.sendMessage(msg);
    }
}
