/*
 * Worker thread that builds the account from the activity, stores it in the static currentProfile
 * and tries to save it. After a successful save it starts SIP, records the server URL and typed
 * phone number in prefs, and starts the login timer. If building or saving fails, it posts message
 * 2, which closes the loading dialog and re-enables the OK button unless timed out.
 */
package com.obvaren.emicall.ui.wizards;

final class ServerConfigThread extends Thread
{
  final RegCodeActivity activity;

  ServerConfigThread(RegCodeActivity paramRegCodeActivity, String paramString)
  {
    super(paramString);
    this.activity = paramRegCodeActivity;
  }

  public final void run()
  {
    RegCodeActivity.currentProfile = this.activity.getAccount();
    if (RegCodeActivity.currentProfile != null)
    {
      if (this.activity.saveAccount(RegCodeActivity.currentProfile))
      {
        this.activity.startSip();
        this.activity.prefs.put("download_server_url", this.activity.serverUrl);
        this.activity.prefs.put("save_login_phone_no", this.activity.numberInput.getText().toString());
        this.activity.startLoginTimer();
      }
      else
      {
        this.activity.handler.sendMessage(this.activity.handler.obtainMessage(2));
      }
    }
    else
    {
      this.activity.handler.sendMessage(this.activity.handler.obtainMessage(2));
    }
  }
}
