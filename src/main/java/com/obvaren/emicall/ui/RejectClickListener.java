/*
 * Rejects the tracked call: clears SessionInfo, answers the call with code 380 through the service
 * and ends the conference. With no bound service, or when the answer throws, the conference stays
 * open.
 */
package com.obvaren.emicall.ui;

import android.os.RemoteException;
import android.view.View;

import com.obvaren.emicall.models.SessionInfo;

final class RejectClickListener
  implements View.OnClickListener
{
  final ConferenceActivity activity;
  
  RejectClickListener(ConferenceActivity paramConferenceActivity)
  {
    this.activity = paramConferenceActivity;
  }
  
  public final void onClick(View paramView)
  {
    SessionInfo.getInstance().clear();
    if (this.activity.callService != null)
    {
      try
      {
        this.activity.callService.answer(this.activity.callSession.getCallId(), 380);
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
