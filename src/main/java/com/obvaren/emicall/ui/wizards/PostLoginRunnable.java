/*
 * Runs after a login attempt and completes the wizard according to WebService's login result. In
 * both outcomes it clears the first-run flag and sends message 8 to the handler. On success it
 * also saves tips and the server host, seeds messages, broadcasts init requests, resets the sync
 * time, starts the database load and sends 11. On failure it sends 10.
 */
package com.obvaren.emicall.ui.wizards;

import android.content.Intent;

import com.obvaren.emicall.account.WebService;
import com.obvaren.emicall.account.WebUrlManager;
import com.obvaren.emicall.api.ChatMessage;
import com.obvaren.emicall.db.DBHelper;
import com.obvaren.emicall.service.SyncServiceHelper;
import com.obvaren.emicall.utils.JsonOperations;
import com.obvaren.emicall.utils.Logger;

final class PostLoginRunnable
  implements Runnable
{
  final BasePrefsWizardActivity activity;

  PostLoginRunnable(BasePrefsWizardActivity paramBasePrefsWizardActivity)
  {
    this.activity = paramBasePrefsWizardActivity;
  }

  public final void run()
  {
    WebService.getInstance(this.activity);
    boolean bool = WebService.getInstance().isLoginSucc();
    // The flag is cleared before the result is checked, so a failed login also marks the first run
    // as done.
    this.activity.prefs.put("is_first_run", false);
    if (bool)
    {
      JsonOperations.saveTips(this.activity, "y");
      this.activity.prefs.put("download_server_url", WebUrlManager.getInstance().getServerHost());
      DBHelper.getInstance().initMessages2(this.activity.app, false);
      // Two intents with the same action are sent, one per sender extra, so receivers get a
      // separate init request for each sender.
      Intent localIntent1 = new Intent("com.service.ACTION_INIT_EMI_MESSAGE");
      localIntent1.putExtra("sender", "消息中心");
      this.activity.sendBroadcast(localIntent1);
      Intent localIntent2 = new Intent("com.service.ACTION_INIT_EMI_MESSAGE");
      localIntent2.putExtra("sender", ChatMessage.DEFAULT_SENDER);
      this.activity.sendBroadcast(localIntent2);
      JsonOperations.resetSyncTime(this.activity);
      SyncServiceHelper.getInstance(this.activity.getApplicationContext()).startDatabaseLoad(this.activity.app);
      this.activity.handler.sendEmptyMessage(8);
      this.activity.handler.sendEmptyMessage(11);
      Logger.info("BasePrefsWizard", "Login successful");
    }
    else
    {
      this.activity.handler.sendEmptyMessage(8);
      this.activity.handler.sendEmptyMessage(10);
      Logger.warn("BasePrefsWizard", "Login failed");
    }
  }
}
