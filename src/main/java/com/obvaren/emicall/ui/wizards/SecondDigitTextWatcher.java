/*
 * Moves focus from the second code box to the third as soon as the second holds any text, so the
 * single-digit boxes fill like one field. Emptying the box does not move focus; backward moves
 * come from the key listeners.
 */
package com.obvaren.emicall.ui.wizards;

import android.text.Editable;
import android.text.TextWatcher;

final class SecondDigitTextWatcher
  implements TextWatcher
{
  final RegCodeActivity activity;

  SecondDigitTextWatcher(RegCodeActivity paramRegCodeActivity)
  {
    this.activity = paramRegCodeActivity;
  }

  public final void afterTextChanged(Editable paramEditable)
  {
    if ((paramEditable != null) && (paramEditable.toString().length() > 0))
      this.activity.codeInput3.requestFocus();
  }

  public final void beforeTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3)
  {
  }

  public final void onTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3)
  {
  }
}
