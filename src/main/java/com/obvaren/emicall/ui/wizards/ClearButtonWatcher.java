/*
 * Shows the PBX field's clear icon while that field holds at least one character. When the field
 * is emptied, the icon is hidden with GONE, so it takes no layout space.
 */
package com.obvaren.emicall.ui.wizards;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

final class ClearButtonWatcher
  implements TextWatcher
{
  final RegCodeActivity activity;

  ClearButtonWatcher(RegCodeActivity paramRegCodeActivity)
  {
    this.activity = paramRegCodeActivity;
  }

  public final void afterTextChanged(Editable paramEditable)
  {
    if ((paramEditable != null) && (paramEditable.toString().length() > 0))
      this.activity.pbxDeleteImage.setVisibility(View.VISIBLE);
    else
      this.activity.pbxDeleteImage.setVisibility(View.GONE);
  }

  public final void beforeTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3)
  {
  }

  public final void onTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3)
  {
  }
}
