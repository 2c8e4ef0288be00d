/*
 * Binds the conference screen to the SIP service and, once connected, starts or checks the call.
 * The binder is wrapped into callService first, and an inactive SIP stack ends the conference at
 * once. For a room call, account info is fetched for selected numbers not yet known. A call is
 * dialed only with a profile present, no tracked session and no hang up requested: a room call to
 * all selected numbers when calleeNumbers is set, or a single call to target otherwise. A session
 * that is already tracked is checked against the service instead.
 */
package com.obvaren.emicall.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.obvaren.emicall.EmiCallApplication;
import com.obvaren.emicall.api.SipCallSession;
import com.obvaren.emicall.api.SipService2;
import com.obvaren.emicall.models.ServerInfo;

import java.util.Iterator;

final class ConferenceServiceConnection
  implements ServiceConnection
{
  final ConferenceActivity activity;
  
  ConferenceServiceConnection(ConferenceActivity paramConferenceActivity)
  {
    this.activity = paramConferenceActivity;
  }
  
  public final void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder)
  {
    // Set before anything else, since every later branch calls through callService.
    this.activity.callService = SipService2.Stub.asInterface(paramIBinder);
    if (!this.activity.app.isSipActive())
    {
      this.activity.endConference();
      return;
    }
    // calleeNumbers only acts as a switch; the numbers used come from selectedNumbers.
    if (this.activity.calleeNumbers != null)
    {
      for (String str : this.activity.selectedNumbers)
      {
        // Only numbers without a ServerInfo entry get a task, with the current time in ms as its
        // second argument.
        if (ServerInfo.getInstance().getPeople(str) == null)
          ConferenceActivity.startAccountInfoTask(this.activity, str, String.valueOf(System.currentTimeMillis()));
      }
    }
    // A session already tracked or a requested hang up skips dialing, so a rebind does not place a
    // second call.
    if ((EmiCallApplication.getCurrentSipProfile() != null) && (this.activity.callSession == null) && (!this.activity.hangUpRequested))
    {
      try
      {
        if (this.activity.calleeNumbers != null)
        {
          // joins the selected numbers into a comma separated list
          StringBuilder localStringBuilder = new StringBuilder("");
          Iterator localIterator = this.activity.selectedNumbers.iterator();
          while (localIterator.hasNext())
          {
            localStringBuilder.append((String)localIterator.next());
            localStringBuilder.append(",");
          }
          // Drops the trailing comma, e.g. 1001 and 1002 give "1001,1002," and then "1001,1002".
          localStringBuilder.deleteCharAt(-1 + localStringBuilder.length());
          ConferenceActivity.resetCallDuration(this.activity);
          // The duration is reset before dialing; the profile id is narrowed to int for the
          // service.
          this.activity.callService.makeRoomCall("ptt", localStringBuilder.toString(), (int)EmiCallApplication.getCurrentSipProfile().id);
        }
        else if (this.activity.target != null)
        {
          ConferenceActivity.resetCallDuration(this.activity);
          this.activity.callService.callNumber(this.activity.target, (int)EmiCallApplication.getCurrentSipProfile().id);
        }
      }
      catch (RemoteException localRemoteException)
      {
        localRemoteException.printStackTrace();
      }
    }
    if (this.activity.callSession != null)
    {
      try
      {
        // the conference ends when its call is no longer known to the service
        SipCallSession[] arrayOfSipCallSession = this.activity.callService.getAllSessions();
        boolean found = false;
        // A null or empty session list leaves found false and so ends the conference.
        if ((arrayOfSipCallSession != null) && (arrayOfSipCallSession.length > 0))
        {
          for (SipCallSession localSipCallSession : arrayOfSipCallSession)
          {
            if (this.activity.callSession.getCallId() == localSipCallSession.getCallId())
            {
              found = true;
              break;
            }
          }
        }
        if (!found)
          this.activity.endConference();
      }
      catch (RemoteException localRemoteException1)
      {
        localRemoteException1.printStackTrace();
      }
    }
  }
  
  public final void onServiceDisconnected(ComponentName paramComponentName)
  {
    // Only the reference is cleared; the hang up, end and reject listeners check it for null
    // before use.
    this.activity.callService = null;
  }
}
