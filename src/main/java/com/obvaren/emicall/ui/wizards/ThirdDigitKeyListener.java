/*
 * Handles backspace on the third code box. On DEL key-down with the box already empty, focus moves
 * back to the second box. It returns false, so the key still reaches the box's default handling.
 */
package com.obvaren.emicall.ui.wizards;

import android.view.KeyEvent;
import android.view.View;

import com.obvaren.emicall.utils.Logger;

final class ThirdDigitKeyListener
  implements View.OnKeyListener
{
  final RegCodeActivity activity;

  ThirdDigitKeyListener(RegCodeActivity paramRegCodeActivity)
  {
    this.activity = paramRegCodeActivity;
  }

  public final boolean onKey(View paramView, int paramInt, KeyEvent paramKeyEvent)
  {
    Logger.info("RegCodeActivity", "onKey()3...,keyCode: " + paramInt);
    if ((paramInt == KeyEvent.KEYCODE_DEL) && (paramKeyEvent.getAction() == 0))
      if (this.activity.codeInput3.getText().toString().length() <= 0)
        this.activity.codeInput2.requestFocus();
    return false;
  }
}
