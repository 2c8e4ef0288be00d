/*
 * Re-enables the speaker button in its selected look and sets micMuted. If the activity was
 * waiting for a call, it first mutes through setMicMuted and clears that wait flag.
 */
package com.obvaren.emicall.ui;

import com.obvaren.emicall.R;

final class SpeakerEnableTask
  implements Runnable
{
  final ConferenceActivity activity;
  
  SpeakerEnableTask(ConferenceActivity paramConferenceActivity)
  {
    this.activity = paramConferenceActivity;
  }
  
  public final void run()
  {
    if (this.activity.waitingForCall)
    {
      this.activity.setMicMuted(true);
      ConferenceActivity.clearWaitingForCall(this.activity);
    }
    // micMuted becomes true on every run, whether or not setMicMuted was called above.
    this.activity.micMuted = true;
    this.activity.speakerButton.setBackgroundDrawable(this.activity.getResources().getDrawable(R.drawable.btn_meeting_laba_selected));
    this.activity.speakerButton.setClickable(true);
  }
}
