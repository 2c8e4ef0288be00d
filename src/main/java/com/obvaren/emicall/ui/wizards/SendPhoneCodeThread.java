/*
 * Background thread that requests a registration code using the activity's server URL, mobile, PBX
 * number and code mode. A result of 0 posts message 9. Any other value posts message 3 carrying
 * that code, which RegCodeHandler maps to a prompt and, for some codes, a return to number entry.
 */
package com.obvaren.emicall.ui.wizards;

import com.obvaren.emicall.account.WebService;
import com.obvaren.emicall.utils.Logger;

final class SendPhoneCodeThread extends Thread
{
  final RegCodeActivity activity;

  SendPhoneCodeThread(RegCodeActivity paramRegCodeActivity, String paramString)
  {
    super(paramString);
    this.activity = paramRegCodeActivity;
  }

  public final void run()
  {
    WebService.getInstance(this.activity.getApplicationContext());
    int i = WebService.getInstance().getRegKeyFromWeb(this.activity.serverUrl, this.activity.mobile, this.activity.pbxNo, this.activity.codeModeValue);
    Logger.info("RegCodeActivity", "onClick(),  btn_code_phone：, serverUrl:" + this.activity.serverUrl + ", mobile:" + this.activity.mobile + ", pbxNo:" + this.activity.pbxNo + ", sendType:" + this.activity.codeModeValue);
    if (i == 0)
      this.activity.handler.sendMessage(this.activity.handler.obtainMessage(9, Integer.valueOf(i)));
    else
      this.activity.handler.sendMessage(this.activity.handler.obtainMessage(3, Integer.valueOf(i)));
  }
}
