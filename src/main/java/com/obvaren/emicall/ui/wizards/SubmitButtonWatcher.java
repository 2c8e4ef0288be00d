/*
 * Enables the OK button while the watched field has at least one character and disables it when
 * the field is empty. RegCodeHandler's case 2 can also re-enable the same button after a loading
 * step, unless the flow has timed out.
 */
package com.obvaren.emicall.ui.wizards;

import android.text.Editable;
import android.text.TextWatcher;

final class SubmitButtonWatcher
  implements TextWatcher
{
  final RegCodeActivity activity;

  SubmitButtonWatcher(RegCodeActivity paramRegCodeActivity)
  {
    this.activity = paramRegCodeActivity;
  }

  public final void afterTextChanged(Editable paramEditable)
  {
    if ((paramEditable != null) && (paramEditable.toString().length() > 0))
      this.activity.regCodeOkButton.setEnabled(true);
    else
      this.activity.regCodeOkButton.setEnabled(false);
  }

  public final void beforeTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3)
  {
  }

  public final void onTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3)
  {
  }
}
