/*
 * Runnable that, when run, asks DBHelper to mark messages from the sender given at construction as
 * read.
 */
package com.obvaren.emicall.ui.messages;

import com.obvaren.emicall.db.DBHelper;

final class ClearSenderRecordsTask
  implements Runnable
{
  final MessageActivity activity;
  final String sender;

  ClearSenderRecordsTask(MessageActivity messageactivity, String s)
  {
    activity = messageactivity;
    sender = s;
  }

  @Override
  public final void run()
  {
	  // The returned instance is not kept; the mark call below is static.
	  DBHelper.getInstance();
	  DBHelper.markSenderMessagesRead(sender);
  }
}
