/*
 * Runs messages on the handler's thread for the conference screen: what 0 redraws the elapsed time
 * from durationSeconds, what 1 ends the conference, and any other code is ignored.
 */
package com.obvaren.emicall.ui;

import android.os.Handler;
import android.os.Message;

final class ConferenceHandler extends Handler
{
  final ConferenceActivity activity;
  
  ConferenceHandler(ConferenceActivity paramConferenceActivity)
  {
    this.activity = paramConferenceActivity;
  }
  
  public final void dispatchMessage(Message paramMessage)
  {
    switch (paramMessage.what)
    {
    case 0:
      String str = ConferenceActivity.formatDuration(this.activity.durationSeconds);
      // A null format result leaves the previous time text on screen.
      if (str != null)
        this.activity.timeText.setText(str);
      break;
    case 1:
      this.activity.endConference();
      break;
    default:
      break;
    }
  }
}
