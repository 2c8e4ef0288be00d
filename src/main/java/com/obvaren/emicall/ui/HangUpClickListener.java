/*
 * Hangs up the tracked call when the button is clicked: logs the call id, asks the service to hang
 * up with code 0, stores 603 as the session's last status code and ends the conference.
 */
package com.obvaren.emicall.ui;

import android.os.RemoteException;
import android.view.View;

import com.obvaren.emicall.utils.Logger;

final class HangUpClickListener
  implements View.OnClickListener
{
  final ConferenceActivity activity;
  
  HangUpClickListener(ConferenceActivity paramConferenceActivity)
  {
    this.activity = paramConferenceActivity;
  }
  
  public final void onClick(View paramView)
  {
    // Without a bound service, or when the hangup throws RemoteException, the conference stays
    // open.
    if (this.activity.callService != null)
    {
      try
      {
        Logger.warn("ConferenceActivity", "onClick, Hang UP Call:" + this.activity.callSession.getCallId());
        this.activity.callService.hangup(this.activity.callSession.getCallId(), 0);
        this.activity.callSession.setLastStatusCode(603);
        this.activity.endConference();
        return;
      }
      catch (RemoteException localRemoteException)
      {
        localRemoteException.printStackTrace();
      }
    }
  }
}
