/*
 * Runnable that marks messages as read for the activity's talkfrom sender, which is read when run
 * executes rather than at construction.
 */
package com.obvaren.emicall.ui.messages;

import com.obvaren.emicall.db.DBHelper;

final class ClearTalkRecordsTask
  implements Runnable
{
	final MessageActivity activity;

  ClearTalkRecordsTask(MessageActivity messageactivity)
  {
    activity = messageactivity;
  }

  @Override
  public final void run()
  {
	  DBHelper.getInstance();
	  DBHelper.markSenderMessagesRead(activity.talkfrom);
  }
}
