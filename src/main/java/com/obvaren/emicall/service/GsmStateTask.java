/*
 * Service task that reports a GSM state change and its number to the static gsmStateListener,
 * along with the owner's call status as it stands when the task runs.
 */
package com.obvaren.emicall.service;

import com.obvaren.emicall.models.CrashHandler;
import com.obvaren.emicall.utils.Logger;

final class GsmStateTask extends SipService.ServiceTask
{

    final SipService.ServiceState owner;
    final int state;
    final String number;

    GsmStateTask(SipService.ServiceState servicestate, int i, String s)
    {
        super();
        owner = servicestate;
        state = i;
        number = s;
    }

    @Override
    protected final void execute()
    {
        Logger.info("SipService", "Task onGSMStateChanged!");
        try {
            if(SipService.gsmStateListener != null)
            {
                SipService.gsmStateListener.onGsmStateChanged(state, number, owner.callStatus);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            // Exceptions from the listener are printed and sent to the crash handler instead of
            // leaving execute.
            CrashHandler.getInstance().handleException("SipService", e);
        }
        return;
    }
}
