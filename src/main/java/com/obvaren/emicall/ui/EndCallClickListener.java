/*
 * Handles the end button: clears the shared SessionInfo, answers the tracked call with code 200
 * through the service and cancels quitTimer. It then ends the conference only when the service no
 * longer lists the call; while the call is listed the screen stays open.
 */
package com.obvaren.emicall.ui;

import android.os.RemoteException;
import android.view.View;

import com.obvaren.emicall.api.SipCallSession;
import com.obvaren.emicall.models.SessionInfo;

final class EndCallClickListener
  implements View.OnClickListener
{
  final ConferenceActivity activity;
  
  EndCallClickListener(ConferenceActivity paramConferenceActivity)
  {
    this.activity = paramConferenceActivity;
  }
  
  public final void onClick(View paramView)
  {
    boolean bool = false;
    // SessionInfo is cleared first, even when no service is bound and nothing else happens.
    SessionInfo.getInstance().clear();
    if (this.activity.callService != null)
    {
      try
      {
        this.activity.callService.answer(this.activity.callSession.getCallId(), 200);
        this.activity.quitTimer.cancel();
        for (SipCallSession localSipCallSession : this.activity.callService.getAllSessions())
        {
          if ((this.activity.callSession != null) && (this.activity.callSession.getCallId() == localSipCallSession.getCallId()))
          {
            bool = true;
            break;
          }
        }
        if (!bool)
          this.activity.endConference();
        // A RemoteException from any service call skips the remaining steps and leaves the screen
        // open.
        return;
      }
      catch (RemoteException localRemoteException)
      {
        localRemoteException.printStackTrace();
      }
    }
  }
}
