/*
 * Watches the mobile-number field and enables the check button only when the text is longer than
 * ten characters, as with an 11-digit number.
 */
package com.obvaren.emicall.ui.wizards;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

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
      this.activity.numberDeleteButton.setVisibility(View.VISIBLE);
      this.activity.checkMobileButton.setEnabled(true);
    }
    else
    {
      // At ten characters or fewer, the step is reset. The clear button, enterprise panel and
      // code-error tip are hidden, and the check button is shown but disabled, so results tied to
      // an earlier number disappear while editing.
      this.activity.numberDeleteButton.setVisibility(View.GONE);
      this.activity.belongedEnterpriseLayout.setVisibility(View.GONE);
      this.activity.checkMobileButton.setEnabled(false);
      this.activity.invalidCodeTips.setVisibility(View.GONE);
      this.activity.checkMobileButton.setVisibility(View.VISIBLE);
    }
  }

  public final void beforeTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3)
  {
  }

  public final void onTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3)
  {
  }
}
