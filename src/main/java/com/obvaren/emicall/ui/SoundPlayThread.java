/*
 * Plays one loaded sound from the activity's SoundPool on a named thread, once, at volume 0.1 on
 * both channels, priority 10 and normal rate.
 */
package com.obvaren.emicall.ui;

final class SoundPlayThread extends Thread
{
  final ConferenceActivity activity;
  final int soundId;
  
  SoundPlayThread(ConferenceActivity paramConferenceActivity, String paramString, int paramInt)
  {
    super(paramString);
    this.activity = paramConferenceActivity;
    this.soundId = paramInt;
  }
  
  public final void run()
  {
    this.activity.soundPool.play(this.soundId, 0.1F, 0.1F, 10, 0, 1.0F);
  }
}
