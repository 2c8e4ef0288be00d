/*
 * Watches the area-code field. It shows the field's clear icon while the field holds text, and it
 * moves focus to the PBX field once the code has reached its expected length.
 */
package com.obvaren.emicall.ui.wizards;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

final class AreaCodeWatcher
  implements TextWatcher
{
  final RegCodeActivity activity;

  AreaCodeWatcher(RegCodeActivity paramRegCodeActivity)
  {
    this.activity = paramRegCodeActivity;
  }

  public final void afterTextChanged(Editable paramEditable)
  {
    if ((paramEditable != null) && (paramEditable.toString().length() > 0))
      this.activity.areaDeleteImage.setVisibility(View.VISIBLE);
    else
      this.activity.areaDeleteImage.setVisibility(View.GONE);
    String str = paramEditable.toString();
    // Codes starting with 01 or 02 count as complete at three characters, and all others at four.
    // For example, 021 moves focus on its third digit, while 0571 moves on its fourth.
    if ((!str.startsWith("01")) && (!str.startsWith("02")))
    {
      if (str.length() >= 4)
      {
        // The field is made focusable before requestFocus, because a view that isn't focusable
        // can't take focus.
        this.activity.pbxInput.setFocusable(true);
        this.activity.pbxInput.requestFocus();
      }
    }
    else if (str.length() >= 3)
    {
      this.activity.pbxInput.setFocusable(true);
      this.activity.pbxInput.requestFocus();
    }
  }

  public final void beforeTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3)
  {
  }

  public final void onTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3)
  {
  }
}
