/*
 * Timer task that posts message 8 to the activity's handler when it fires. RegCodeHandler treats
 * that message as the enterprise-query timeout.
 */
package com.obvaren.emicall.ui.wizards;

import android.os.Message;

import java.util.TimerTask;

final class QueryTimeoutTask extends TimerTask
{
  final RegCodeActivity activity;

  QueryTimeoutTask(RegCodeActivity paramRegCodeActivity)
  {
    this.activity = paramRegCodeActivity;
  }

  public final void run()
  {
    Message localMessage = new Message();
    localMessage.what = 8;
    this.activity.handler.sendMessage(localMessage);
  }
}
