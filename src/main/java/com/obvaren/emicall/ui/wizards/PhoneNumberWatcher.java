package com.obvaren.emicall.ui.wizards;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * A number longer than 10 characters, e.g. 11 digits, enables checking; anything shorter hides the
 * delete button, the enterprise row and the invalid-code tip, and shows a disabled check button.
 */
final class PhoneNumberWatcher
  implements TextWatcher
{
  final RegCodeActivity activity;

  PhoneNumberWatcher(RegCodeActivity paramRegCodeActivity)
  {
    this.activity = paramRegCodeActivity;
  }

  public final void afterTextChanged(Editable paramEditable)
  {
    if ((paramEditable != null) && (paramEditable.toString().length() > 10))
    {
      this.activity.numberDeleteButton.setVisibility(0);
      this.activity.checkMobileButton.setEnabled(true);
    }
    else
    {
      this.activity.numberDeleteButton.setVisibility(8);
      this.activity.belongedEnterpriseLayout.setVisibility(8);
      this.activity.checkMobileButton.setEnabled(false);
      this.activity.invalidCodeTips.setVisibility(8);
      this.activity.checkMobileButton.setVisibility(0);
    }
  }

  public final void beforeTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3)
  {
  }

  public final void onTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3)
  {
  }
}
