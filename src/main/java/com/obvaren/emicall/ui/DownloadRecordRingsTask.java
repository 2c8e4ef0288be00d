/*
 * Timer task that runs off the UI thread and downloads the saved recorded ring for the current
 * apply time into recordDir plus savedFileName. It then posts the returned status to the
 * activity's handler as message 53. There RingsMessageHandler shows the recording's duration or a
 * download failure toast, and closes the loading dialog.
 */
package com.obvaren.emicall.ui;

import android.os.Message;

import com.obvaren.emicall.account.WebService;
import com.obvaren.emicall.utils.Logger;

import java.util.TimerTask;

final class DownloadRecordRingsTask extends TimerTask {

	final IVRRingsActivity activity;
	
	DownloadRecordRingsTask(IVRRingsActivity activityRef)
	{
		activity=activityRef;
	}
	
	@Override
	public final void run() {
		WebService.getInstance(activity.getApplicationContext());
        String status = WebService.getInstance().getCallcenterBell(activity.rings.applyTime, activity.recordDir + activity.savedFileName);
        Logger.info("IVRRingsActivity", "downloadRecordRingsTask..., mBellParam.applyTime: " 
        		   + activity.rings.applyTime + ", status:" + status);
        Message msg = new Message();
        msg.what = 53;
        msg.obj = status;
        activity.handler.sendMessage(msg);

	}

}
