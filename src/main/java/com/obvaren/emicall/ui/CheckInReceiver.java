/*
 * Listens for the auto-download broadcast and forwards the photo path and timestamp it carries to
 * the query activity's handler as message 202. Broadcasts with any other action are ignored.
 */
package com.obvaren.emicall.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.obvaren.emicall.utils.Logger;

final class CheckInReceiver extends BroadcastReceiver {
    final CheckInQueryActivity activity;

    CheckInReceiver(CheckInQueryActivity checkInQueryActivity) {
        activity = checkInQueryActivity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.service.ACTION_AUTO_DOWNLOAD_CHECKIN")) {
            String photoFilePath = intent.getStringExtra("body");
            String timestamp = intent.getStringExtra("timestamp");
            Logger.info("CheckInQueryActivity", "onReceive(): ACTION_AUTO_DOWNLOAD_CHECKIN..., path:" + photoFilePath + ", timestamp：" + timestamp);
            // The order matters: CheckInHandler reads index 0 as the timestamp and index 1 as the
            // path.
            String path_timestamps[] = {timestamp, photoFilePath};
            Message message = activity.handler.obtainMessage(202);
            message.obj = path_timestamps;
            // The record update is left to the handler, which receives it 100 ms later on its own
            // looper.
            activity.handler.sendMessageDelayed(message, 100L);
        }
    }
}
