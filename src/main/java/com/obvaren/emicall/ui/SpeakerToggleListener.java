/*
 * Toggles micMuted on each click, applies the new value through setMicMuted and swaps the speaker
 * button between its selected and normal drawables. The button is disabled at the start of each
 * click and made clickable again by a timed task.
 */
package com.obvaren.emicall.ui;

import android.view.View;

import com.obvaren.emicall.R;

import java.util.Timer;

final class SpeakerToggleListener
  implements View.OnClickListener
{
  final ConferenceActivity activity;
  
  SpeakerToggleListener(ConferenceActivity paramConferenceActivity)
  {
    this.activity = paramConferenceActivity;
  }
  
  public final void onClick(View paramView)
  {
    // Disabling first blocks repeated clicks until ClickableResetTask runs a second later.
    this.activity.speakerButton.setClickable(false);
    this.activity.micMuted = !this.activity.micMuted;
    // A true value after the flip mutes and shows the selected drawable, e.g. starting from false
    // a click gives true.
    if (this.activity.micMuted)
    {
      this.activity.setMicMuted(true);
      this.activity.speakerButton.setBackgroundDrawable(this.activity.getResources().getDrawable(R.drawable.btn_meeting_laba_selected));
      this.activity.speakerModeText.setText(R.string.talk_mode_speaker);
    }
    else
    {
      this.activity.setMicMuted(false);
      this.activity.speakerButton.setBackgroundDrawable(this.activity.getResources().getDrawable(R.drawable.btn_meeting_laba));
      this.activity.speakerModeText.setText(R.string.talk_mode_speaker);
    }
    // re-enables the speaker button after a second
    new Timer().schedule(this.activity.new ClickableResetTask(), 1000L);
  }
}
