/*
 * Receives the path of a finished voice recording and stores it on the activity. It then asks the
 * handler to run its stop-record step, which reads the file's duration and switches to the
 * recorded-ring layout.
 */
package com.obvaren.emicall.ui;

import android.os.Message;

import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.widgets.VoiceRecordButton;

final class RecordFinishListener2  implements VoiceRecordButton.OnFinishedRecordListener {
	final IVRRingsActivity activity;
    
	RecordFinishListener2(IVRRingsActivity activityref) {
		activity=activityref;
	}
	@Override
    public final void onRecordFinished(String recordFile)
    {
        Logger.info("IVRRingsActivity", "onFinishedRecord()..., save to " + recordFile);
        // Set before the message is sent, because handler case 50 reads fileName to show the
        // duration.
        activity.fileName = recordFile;
        // STOP_RECORD
        Message msg = activity.handler.obtainMessage(50);
        activity.handler.sendMessage(msg);
    }

}
