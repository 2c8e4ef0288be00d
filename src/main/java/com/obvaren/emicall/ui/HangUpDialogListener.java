/*
 * Confirms leaving the conference from a dialog button; canLeaveNow picks between two paths, and
 * both hang up a tracked call before ending.
 */
package com.obvaren.emicall.ui;

import android.content.DialogInterface;

final class HangUpDialogListener
  implements DialogInterface.OnClickListener
{
  final ConferenceActivity activity;
  
  HangUpDialogListener(ConferenceActivity paramConferenceActivity)
  {
    this.activity = paramConferenceActivity;
  }
  
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    // With canLeaveNow set, nothing happens once an end was already requested; otherwise a tracked
    // call is marked and hung up, then the conference ends.
    if (this.activity.canLeaveNow)
    {
      if (!this.activity.requestedEnd)
      {
        if (this.activity.callSession != null)
        {
          ConferenceActivity.markHangUpRequested(this.activity);
          this.activity.hangUpCall();
        }
        this.activity.endConference();
      }
      return;
    }
    // Without canLeaveNow the hang up is marked even with no call, and the conference always ends.
    ConferenceActivity.markHangUpRequested(this.activity);
    if (this.activity.callSession != null)
      this.activity.hangUpCall();
    this.activity.endConference();
  }
}
