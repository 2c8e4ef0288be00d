/*
 * Waits up to 120 seconds for the network to return, counting seconds in the activity's
 * pendingDuration. The loop stops early once the receiver clears running. Only when the count
 * reaches exactly 120 does it post message 1, which ConferenceHandler handles by ending the
 * conference.
 */
package com.obvaren.emicall.ui;

import android.os.Message;

final class ConnectivityWaitThread extends Thread
{
  final ConferenceCallReceiver receiver;
  
  ConnectivityWaitThread(ConferenceCallReceiver paramConferenceCallReceiver)
  {
    this.receiver = paramConferenceCallReceiver;
  }
  
  public final void run()
  {
    while ((this.receiver.activity.pendingDuration < 120L) && (this.receiver.activity.running))
    {
      this.receiver.activity.pendingDuration = (1L + this.receiver.activity.pendingDuration);
      try
      {
        Thread.sleep(1000L);
      }
      catch (InterruptedException localInterruptedException)
      {
        // An interrupt only cuts that second short; the loop keeps counting.
        localInterruptedException.printStackTrace();
      }
    }
    if (this.receiver.activity.pendingDuration == 120L)
    {
      Message localMessage = this.receiver.activity.uiHandler.obtainMessage(1);
      this.receiver.activity.uiHandler.sendMessage(localMessage);
    }
  }
}
