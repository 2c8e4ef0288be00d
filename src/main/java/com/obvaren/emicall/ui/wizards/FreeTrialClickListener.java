/*
 * Dialog button handler that checks the mobile number and the joined area code plus PBX number
 * before moving to the code-entry step. Mobile is matched against MOBILE_PATTERN, and pbxNo is
 * accepted if it matches either phone pattern. The area code is saved with the server URL. Only
 * when both checks pass does it send message 100, which RegCodeHandler uses to swap in the
 * code-entry layout.
 */
package com.obvaren.emicall.ui.wizards;

import android.content.DialogInterface;

import com.obvaren.emicall.R;
import com.obvaren.emicall.utils.FileNameUtils;
import com.obvaren.emicall.utils.Logger;

final class FreeTrialClickListener
  implements DialogInterface.OnClickListener
{
  final RegCodeActivity activity;

  FreeTrialClickListener(RegCodeActivity paramRegCodeActivity)
  {
    this.activity = paramRegCodeActivity;
  }

  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    String str1 = this.activity.areaInput.getText().toString().trim();
    String str2 = this.activity.pbxInput.getText().toString().trim();
    // pbxNo is stored even when it later fails validation. For example, area 021 and PBX 12345678
    // give 02112345678.
    this.activity.pbxNo = ("" + str1 + str2);
    boolean bool1;
    if (!this.activity.mobile.isEmpty())
      bool1 = FileNameUtils.matches(this.activity.mobile, FileNameUtils.MOBILE_PATTERN);
    else
      bool1 = false;
    boolean bool2;
    if ((!str1.isEmpty()) && (!str2.isEmpty()))
    {
      if ((!FileNameUtils.matches(this.activity.pbxNo, FileNameUtils.PHONE_PATTERN)) && (!FileNameUtils.matches(this.activity.pbxNo, FileNameUtils.PHONE_PATTERN_ALT)))
        bool2 = false;
      else
        bool2 = true;
      if ((str1 != null) && (!str1.isEmpty()))
      {
        RegCodeActivity localRegCodeActivity = this.activity;
        boolean bool7 = this.activity.hasServerSuffix;
        localRegCodeActivity.savePreferenceProvince(str1, this.activity.serverUrl);
        Logger.info("RegCodeActivity", "onClick(), btn_free_trial:, pbxNo:" + this.activity.pbxNo + ", areaCode2：" + str1 + ", isValidPbx:" + bool2 + ", isValid:" + bool1);
      }
    }
    else
    {
      // An empty area or PBX part fails without pattern checks and skips saving the area code.
      bool2 = false;
    }
    if ((bool1) && (bool2))
    {
      this.activity.handler.sendEmptyMessage(100);
      // The argument 8 is View.GONE here, and 0 below is View.VISIBLE.
      this.activity.invalidNumberTips.setVisibility(8);
    }
    else
    {
      // A valid mobile means the PBX part failed, so the tip asks for the PBX. Otherwise the
      // mobile tip is shown, including when both numbers are wrong.
      if (bool1)
        this.activity.invalidNumberTips.setText(R.string.please_input_pbx_tips);
      else
        this.activity.invalidNumberTips.setText(R.string.please_input_number_tips);
      this.activity.invalidNumberTips.setVisibility(0);
    }
  }
}
