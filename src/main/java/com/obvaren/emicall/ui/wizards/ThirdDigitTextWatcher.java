/*
 * Moves focus from the third code box to the fourth once the third holds any text, including text
 * set by SmsCodeReceiver. Clearing the box leaves focus where it is, and backward steps come from
 * the key listeners.
 */
package com.obvaren.emicall.ui.wizards;

import android.text.Editable;
import android.text.TextWatcher;

final class ThirdDigitTextWatcher
  implements TextWatcher
{
  final RegCodeActivity activity;

  ThirdDigitTextWatcher(RegCodeActivity paramRegCodeActivity)
  {
    this.activity = paramRegCodeActivity;
  }

  public final void afterTextChanged(Editable paramEditable)
  {
    if ((paramEditable != null) && (paramEditable.toString().length() > 0))
      this.activity.codeInput4.requestFocus();
  }

  public final void beforeTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3)
  {
  }

  public final void onTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3)
  {
  }
}
