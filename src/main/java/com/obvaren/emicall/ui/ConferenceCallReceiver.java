/*
 * Reacts to broadcasts from the SIP service, the system and the app on behalf of one conference
 * screen, writing straight into the activity's fields and calling its static helpers. The action
 * string picks the branch: call state changes adopt, refresh or drop the tracked session;
 * transaction info refreshes the participant list, roles and speaker; registration and
 * connectivity changes redial or reconnect; and several app actions end the conference or show
 * prompts. In states 1, 4 and 5 a call whose id differs from the tracked session is hung up rather
 * than adopted. A lost network starts a single wait thread, guarded by the activity's running
 * flag.
 */
package com.obvaren.emicall.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;
import android.widget.Toast;

import com.obvaren.emicall.EmiCallApplication;
import com.obvaren.emicall.R;
import com.obvaren.emicall.api.SipCallSession;
import com.obvaren.emicall.api.SipProfileState;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.models.SessionInfo;
import com.obvaren.emicall.utils.CallUtils;
import com.obvaren.emicall.utils.Logger;

import java.util.Iterator;
import java.util.Timer;

final class ConferenceCallReceiver extends BroadcastReceiver
{
  final ConferenceActivity activity;

  ConferenceCallReceiver(ConferenceActivity paramConferenceActivity)
  {
    this.activity = paramConferenceActivity;
  }

  /**
   * Dispatches on the intent action; actions not listed fall through without effect. getAction is
   * used without a null check, so every intent delivered here must carry an action.
   */
  public final void onReceive(Context paramContext, Intent paramIntent)
  {
    String str1 = paramIntent.getAction();
    if (str1.equals("com.service.CALL_CHANGED"))
    {
      // The call_info parcelable must be present; its call state chooses how the tracked session
      // changes.
      SipCallSession localSipCallSession1 = (SipCallSession)paramIntent.getExtras().getParcelable("call_info");
      switch (localSipCallSession1.getCallState())
      {
      // States 1 and 4 adopt the session when none is tracked or the ids match; a call with a
      // different id is hung up instead of replacing the current one.
      case 1:
      case 4:
        if ((this.activity.callSession != null) && (this.activity.callSession.getCallId() != localSipCallSession1.getCallId()))
        {
          ConferenceActivity.hangUp(this.activity, localSipCallSession1.getCallId());
          break;
        }
        // Keeps the newest snapshot of the call, then sets the proximity lock for its direction;
        // updateProximityLock relies on callSession being set first.
        this.activity.callSession = localSipCallSession1;
        updateProximityLock();
        break;
      // States 2 and 3 only refresh a tracked call with the same id; a foreign call is ignored
      // here, not hung up.
      case 2:
      case 3:
        if ((this.activity.callSession != null) && (this.activity.callSession.getCallId() == localSipCallSession1.getCallId()))
        {
          this.activity.callSession = localSipCallSession1;
          updateProximityLock();
        }
        break;
      // As in states 1 and 4, a foreign call is hung up; for the tracked call state 5 sets
      // shouldHangUp, which later stops the removal broadcast on state 6 and the redial on a
      // registration change.
      case 5:
        if ((this.activity.callSession != null) && (this.activity.callSession.getCallId() != localSipCallSession1.getCallId()))
        {
          ConferenceActivity.hangUp(this.activity, localSipCallSession1.getCallId());
          break;
        }
        this.activity.shouldHangUp = true;
        this.activity.callSession = localSipCallSession1;
        // The start time is taken only once, so a second state 5 event 30 seconds later leaves
        // callStartTime at the first value.
        if (this.activity.callStartTime == 0L)
          this.activity.callStartTime = System.currentTimeMillis();
        this.activity.inCallLayout.setVisibility(View.VISIBLE);
        this.activity.incomingCallLayout.setVisibility(View.GONE);
        // The in-call layout replaces the incoming layout before the speaker button is paused and
        // the list redrawn.
        ConferenceActivity.disableSpeakerButtonBriefly(this.activity);
        ConferenceActivity.refreshContactList(this.activity);
        // The conference hint flag is written only the first time and left set afterwards.
        if (!this.activity.settings.getBoolean("hint_conference"))
          this.activity.settings.put("hint_conference", true);
        // Unlike updateProximityLock, this acquires the lock whatever the call direction.
        if ((this.activity.proximityLock != null) && (!this.activity.proximityLock.isHeld()))
          this.activity.proximityLock.acquire();
        break;
      case 6:
        // State 6 ends the conference only for the tracked call and only while no local hang up
        // was requested; local ends reach endConference through their own paths.
        if ((!this.activity.hangUpRequested) && (this.activity.callSession != null) && (this.activity.callSession.getCallId() == localSipCallSession1.getCallId()))
        {
          // With a target present and shouldHangUp still false, the target is announced in a
          // SPECIAL_CHANNEL_REMOVED broadcast.
          if ((this.activity.target != null) && (!this.activity.shouldHangUp))
          {
            Intent localIntent5 = new Intent("com.obvaren.emicall.SPECIAL_CHANNEL_REMOVED");
            localIntent5.putExtra("target", this.activity.target);
            this.activity.sendBroadcast(localIntent5);
          }
          // shouldHangUp is cleared before endConference runs.
          this.activity.callSession = localSipCallSession1;
          this.activity.shouldHangUp = false;
          this.activity.endConference();
        }
        break;
      default:
        break;
      }
    }
    else if (str1.equals("com.service.CALL_TSX_INFO"))
    {
      // The info code picks one of the refresh paths below; the reason string is only used by code
      // 5.
      Bundle localBundle = paramIntent.getExtras();
      int j = localBundle.getInt("call_tsx_info");
      String str8 = localBundle.getString("call_tsx_info_reason");
      // The title is filled in the first time any info arrives while the name text is still empty,
      // whatever the code.
      if (this.activity.nameText.getText().equals(""))
      {
        ConferenceActivity.updateChannelInfo(this.activity);
        this.activity.nameText.setText(this.activity.channelTitle);
      }
      switch (j)
      {
      case 0:
        // The first info 0 sets up the session once. The microphone is muted only for users who are not
        // admins.
        if (!this.activity.sessionReady)
        {
          if ((SessionInfo.getInstance().getUser(EmiCallApplication.getCurrentSipProfile().username) != null) && (!SessionInfo.getInstance().getUser(EmiCallApplication.getCurrentSipProfile().username).isAdminRole()))
          {
            try
            {
              this.activity.callService.setMicrophoneMute(true);
            }
            catch (RemoteException localRemoteException2)
            {
              localRemoteException2.printStackTrace();
            }
          }
          ConferenceActivity.markSessionReady(this.activity);
        }
        // The remove buttons follow the user's admin role on every info 0, not only the first; a
        // user missing from SessionInfo leaves the setting unchanged.
        if (SessionInfo.getInstance().getUser(EmiCallApplication.getCurrentSipProfile().username) != null)
        {
          if (SessionInfo.getInstance().getUser(EmiCallApplication.getCurrentSipProfile().username).isAdminRole())
            this.activity.contactAdapter.setShowRemove(true);
          else
            this.activity.contactAdapter.setShowRemove(false);
        }
        // The list is rebuilt from SessionInfo only while joinedSpeakers is false; afterwards info
        // 0 keeps the existing items.
        if (!this.activity.joinedSpeakers)
        {
          // Clearing before addAll replaces the items, so repeated info 0 events do not stack
          // copies of the previous list.
          this.activity.contactItems.clear();
          this.activity.contactItems.addAll(SessionInfo.getInstance().getList());
          Iterator localIterator = this.activity.contactItems.iterator();
          // starts the duration timer once another participant is online
          while (localIterator.hasNext())
          {
            ContactItem localContactItem = (ContactItem)localIterator.next();
            // The current user and offline contacts are skipped; the first other online contact
            // ends the loop through the break below.
            if ((!localContactItem.number.equals(EmiCallApplication.getCurrentSipProfile().username)) && (localContactItem.isOnLine))
            {
              ConferenceActivity.markSpeakersJoined(this.activity);
              // Only an admin gets the invite button made clickable and drawn as enabled.
              if ((SessionInfo.getInstance().getUser(EmiCallApplication.getCurrentSipProfile().username) != null) && (SessionInfo.getInstance().getUser(EmiCallApplication.getCurrentSipProfile().username).isAdminRole()))
              {
                this.activity.inviteButton.setClickable(true);
                this.activity.inviteButton.setBackgroundResource(R.drawable.btn_add_participants);
                this.activity.inviteText.setTextColor(this.activity.getResources().getColor(R.color.bt_abled));
              }
              // A new Timer thread runs DurationTimerTask at once and then every 1000 ms; the task
              // is stored in callTimerTask on the activity.
              Timer localTimer = new Timer();
              this.activity.callTimerTask = this.activity.new DurationTimerTask();
              localTimer.schedule(this.activity.callTimerTask, 0L, 1000L);
              break;
            }
          }
        }
        // Every info 0 refreshes the speaker, the list and the selected numbers before the adapter
        // redraws, even when nothing was rebuilt above.
        this.activity.refreshSpeaker();
        ConferenceActivity.refreshContactList(this.activity);
        this.activity.contactAdapter.setNumbers(this.activity.selectedNumbers);
        this.activity.contactAdapter.notifyDataSetChanged();
        break;
      case 1:
        this.activity.refreshSpeaker();
        String str7 = SessionInfo.getInstance().getSpeaker();
        // When the last reported participant equals the current speaker, the speak button is
        // re-enabled and the speaker reset to empty, e.g. last "1001" and speaker "1001" clear it,
        // while speaker "1002" leaves it.
        if (SessionInfo.getInstance().getLast().equals(str7))
        {
          this.activity.speakButton.setBackgroundResource(R.drawable.btn_speak_normal);
          this.activity.speakButton.setClickable(true);
          SessionInfo.getInstance().setSpeaker("");
        }
        ConferenceActivity.refreshContactList(this.activity);
        this.activity.contactAdapter.setNumbers(this.activity.selectedNumbers);
        this.activity.contactAdapter.notifyDataSetChanged();
        break;
      // Info 2 only refreshes the speaker; info 3 below only refreshes the list.
      case 2:
        this.activity.refreshSpeaker();
        break;
      case 3:
        ConferenceActivity.refreshContactList(this.activity);
        this.activity.contactAdapter.setNumbers(this.activity.selectedNumbers);
        this.activity.contactAdapter.notifyDataSetChanged();
        break;
      // Info 5 shows the reason as a short toast, and only when one was sent.
      case 5:
        if (str8 != null)
          Toast.makeText(this.activity, str8, Toast.LENGTH_SHORT).show();
        break;
      // Info 802 closes the conference through endMissingConference and shows the response_802
      // text.
      case 802:
        ConferenceActivity.endMissingConference(this.activity);
        Toast.makeText(this.activity, this.activity.getString(R.string.response_802), Toast.LENGTH_SHORT).show();
        break;
      default:
        break;
      }
    }
    else if (str1.equals("com.service.REGISTRATION_CHANGED"))
    {
      // A registration change is ignored without a tracked call, because its account id is needed
      // for the lookup.
      if (this.activity.callSession == null)
      {
        Logger.error("ConferenceActivity", "Current call is inValid");
        return;
      }
      SipProfileState localSipProfileState;
      try
      {
        // The account id is narrowed to int for the service call.
        localSipProfileState = this.activity.callService.getProfileState((int)this.activity.callSession.getAccountId());
      }
      catch (RemoteException localRemoteException1)
      {
        localRemoteException1.printStackTrace();
        localSipProfileState = null;
      }
      // A failed lookup counts as no state; the call is redialed only when the profile is valid
      // for calls and shouldHangUp is false.
      if ((localSipProfileState != null) && (localSipProfileState.isValidForCall()) && (!this.activity.shouldHangUp))
        this.activity.makeCall();
    }
    else if (str1.equals("com.phone.action.INCOMING_CALL"))
    {
      // The caller number from incoming_number is only passed to showMissedCallToast; the
      // conference is left as it is.
      String str9 = paramIntent.getStringExtra("incoming_number");
      ConferenceActivity.showMissedCallToast(this.activity, str9);
    }
    else if (str1.equals("monitor_quality"))
    {
      // A missing quality extra is treated as 0.
      int i28 = paramIntent.getIntExtra("quality", 0);
      ConferenceActivity.updateSignalImage(this.activity, i28);
    }
    else if (str1.equals("com.obvaren.emicall.action.CALL_FAILED"))
    {
      // Both failure paths call markHangUpRequested before endConference, the same order the hang
      // up dialog uses.
      ConferenceActivity.onCallFailed(this.activity);
      Toast.makeText(this.activity, this.activity.getString(R.string.call_fail), Toast.LENGTH_SHORT).show();
      ConferenceActivity.markHangUpRequested(this.activity);
      this.activity.endConference();
    }
    else if (str1.equals("exit_call"))
    {
      Toast.makeText(this.activity, this.activity.getResources().getString(R.string.ongoing_call), Toast.LENGTH_SHORT).show();
      ConferenceActivity.markHangUpRequested(this.activity);
      this.activity.endConference();
    }
    else if (str1.equals("remove_contact"))
    {
      // Only the account to remove is stored and the confirmation view shown; nobody is removed
      // here.
      String str6 = paramIntent.getStringExtra("name");
      this.activity.removeTarget = paramIntent.getStringExtra("account");
      this.activity.removeView.setVisibility(View.VISIBLE);
      // The prompt is built as remove_user, then the name, then ask.
      this.activity.removeText.setText(this.activity.getString(R.string.remove_user) + str6 + this.activity.getString(R.string.ask));
    }
    else if (str1.equals("android.net.conn.CONNECTIVITY_CHANGE"))
    {
      // With no network, one ConnectivityWaitThread starts; running blocks a second thread while
      // one is waiting, and a restored network clears it so the waiting loop exits.
      if (CallUtils.getNetworkInfo(paramContext) == null)
      {
        if (!this.activity.running)
        {
          this.activity.running = true;
          new ConnectivityWaitThread(this).start();
        }
      }
      else
      {
        // running is cleared before reconnecting, so a waiting thread stops counting and does not
        // post its end message.
        this.activity.running = false;
        ConferenceActivity.reconnectCall(this.activity);
      }
    }
  }

  // releases the proximity lock for incoming calls, holds it otherwise
  private void updateProximityLock()
  {
    // Nothing to do without a lock; callSession is not null-checked because both callers set it
    // just before.
    if (this.activity.proximityLock != null)
    {
      if (this.activity.callSession.isIncoming())
      {
        // The isHeld checks avoid releasing a lock that is not held and acquiring one twice.
        if (this.activity.proximityLock.isHeld())
          this.activity.proximityLock.release();
      }
      else if (!this.activity.proximityLock.isHeld())
      {
        this.activity.proximityLock.acquire();
      }
    }
  }
}
