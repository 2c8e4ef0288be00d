/*
 * Receives incoming SMS broadcasts and fills the four code boxes from a message that contains the
 * app's code hint text. Each PDU in the pdus extra is decoded in turn. The first matching message
 * that yields non-empty digits is split one character per box, and the method returns, so later
 * PDUs are not read.
 */
package com.obvaren.emicall.ui.wizards;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import com.obvaren.emicall.R;
import com.obvaren.emicall.utils.Logger;

final class SmsCodeReceiver extends BroadcastReceiver
{
  final RegCodeActivity activity;

  SmsCodeReceiver(RegCodeActivity paramRegCodeActivity)
  {
    this.activity = paramRegCodeActivity;
  }

  public final void onReceive(Context paramContext, Intent paramIntent)
  {
    String str1 = paramIntent.getAction();
    Logger.info("RegCodeActivity", "action:" + str1);
    Object[] arrayOfObject = (Object[])(Object[])paramIntent.getExtras().get("pdus");
    if ((arrayOfObject != null) && (arrayOfObject.length > 0))
    {
      SmsMessage[] arrayOfSmsMessage = new SmsMessage[arrayOfObject.length];
      for (int i = 0; i < arrayOfObject.length; i++)
      {
        arrayOfSmsMessage[i] = SmsMessage.createFromPdu((byte[])(byte[])arrayOfObject[i]);
        String str2 = arrayOfSmsMessage[i].getMessageBody();
        // Messages without the hint string are skipped, so unrelated texts never change the boxes.
        if ((!TextUtils.isEmpty(str2)) && (str2.contains(paramContext.getResources().getString(R.string.validate_code_hint))))
        {
          RegCodeActivity localRegCodeActivity = this.activity;
          String str3 = RegCodeActivity.getNumbers(str2);
          Logger.info("RegCodeActivity", "action:" + str1 + ", sms:" + str2 + ", num:" + str3);
          if ((!TextUtils.isEmpty(str2)) && (!TextUtils.isEmpty(str3)))
          {
            // Each box gets one character; for example, digits 4821 fill boxes one to four with 4,
            // 8, 2 and 1. The trimmed digits need at least four characters. Setting text also
            // fires the boxes' text watchers, which move focus along.
            this.activity.codeInput1.setText(str3.trim().substring(0, 1));
            this.activity.codeInput2.setText(str3.trim().substring(1, 2));
            this.activity.codeInput3.setText(str3.trim().substring(2, 3));
            this.activity.codeInput4.setText(str3.trim().substring(3, 4));
            return;
          }
        }
      }
    }
  }
}
