/*
 * Timer task that fetches the ring file for the activity's current apply time into a path the
 * caller chooses. It reports back through the activity's handler as message 0. RingsMessageHandler
 * then closes the loading dialog and, while isRecording is set, chains into test playback.
 */
package com.obvaren.emicall.ui;

import android.os.Message;

import com.obvaren.emicall.account.WebService;
import com.obvaren.emicall.utils.Logger;

import java.util.TimerTask;

final class GetBellTask extends TimerTask
{

	final String pollType;
	final String filePath;
	final IVRRingsActivity activity;
	
    GetBellTask(IVRRingsActivity initActivity,String filePath,String pollType)
    {
    	activity=initActivity;
    	this.filePath = filePath;
        this.pollType = pollType;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public final void run()
    {
        WebService.getInstance(activity.getApplicationContext());
        String status = WebService.getInstance().getCallcenterBell(activity.rings.applyTime, filePath);
        Logger.info("IVRRingsActivity", "getThread(), getCallcenterBell()..., mBellParam.applyTime: "
        		+ activity.rings.applyTime + ", status:" + status
                      + ", type:" + pollType);

        // Order matters: the handler reads index 0 as the status (possibly null) and index 1 as
        // the poll type.
        String[] getParam = new String[]{status, pollType};

        Message msg = new Message();
        msg.what = 0;
        msg.obj = getParam;
        activity.handler.sendMessage(msg);
    }
}
