/*
 * Background thread making the same request as the phone variant but reporting only failures. A
 * non-zero result is posted as message 3 for RegCodeHandler to show as a prompt. A zero result
 * posts nothing, so the screen stays as it is.
 */
package com.obvaren.emicall.ui.wizards;

import com.obvaren.emicall.account.WebService;
import com.obvaren.emicall.utils.Logger;

final class SendSmsCodeThread extends Thread
{
  final RegCodeActivity activity;

  SendSmsCodeThread(RegCodeActivity paramRegCodeActivity, String paramString)
  {
    super(paramString);
    this.activity = paramRegCodeActivity;
  }

  public final void run()
  {
    WebService.getInstance(this.activity.getApplicationContext());
    int i = WebService.getInstance().getRegKeyFromWeb(this.activity.serverUrl, this.activity.mobile, this.activity.pbxNo, this.activity.codeModeValue);
    Logger.info("RegCodeActivity", "onClick(),  btn_code_sms：, serverUrl:" + this.activity.serverUrl + ", mobile:" + this.activity.mobile + ", pbxNo:" + this.activity.pbxNo + ", sendType:" + this.activity.codeModeValue);
    if (i != 0)
      this.activity.handler.sendMessage(this.activity.handler.obtainMessage(3, Integer.valueOf(i)));
  }
}
