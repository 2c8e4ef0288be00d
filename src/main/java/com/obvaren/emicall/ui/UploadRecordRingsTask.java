/*
 * Timer task that uploads the recorded file at activity.fileName for the current apply time. It
 * posts the result as message 54, after which the handler resets the speakers and applies the
 * saved ring.
 */
package com.obvaren.emicall.ui;

import android.os.Message;

import com.obvaren.emicall.account.WebService;
import com.obvaren.emicall.utils.Logger;

import java.io.File;
import java.util.TimerTask;

final class UploadRecordRingsTask extends TimerTask {

	final IVRRingsActivity activity;
	
	UploadRecordRingsTask(IVRRingsActivity activityRef)
	{
		activity=activityRef;
	}
	@Override
	public final void run() {
		WebService.getInstance(activity.getApplicationContext());
		// fileName and rings are read when the task runs, so both must be set before the timer
		// fires.
		String result = WebService.getInstance().uploadCallcenterBell(new File(activity.fileName), activity.rings.applyTime);

		Logger.info("IVRRingsActivity", "uploadRecordRingsTask result:" + result + 
                  "\n mBellParam.applyTime:" + activity.rings.applyTime);

		Message msg = new Message();
		msg.what = 54;
		msg.obj = result;
		activity.handler.sendMessage(msg);

		
	}

}
