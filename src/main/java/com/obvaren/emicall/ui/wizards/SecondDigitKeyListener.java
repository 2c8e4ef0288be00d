/*
 * Handles backspace on the second code box. On DEL key-down with the box already empty, focus
 * moves back to the first box. It returns false, so the box still handles the key normally.
 */
package com.obvaren.emicall.ui.wizards;

import android.view.KeyEvent;
import android.view.View;

import com.obvaren.emicall.utils.Logger;

final class SecondDigitKeyListener
  implements View.OnKeyListener
{
  final RegCodeActivity activity;

  SecondDigitKeyListener(RegCodeActivity paramRegCodeActivity)
  {
    this.activity = paramRegCodeActivity;
  }

  public final boolean onKey(View paramView, int paramInt, KeyEvent paramKeyEvent)
  {
    Logger.info("RegCodeActivity", "onKey()2...,keyCode: " + paramInt);
    if ((paramInt == KeyEvent.KEYCODE_DEL) && (paramKeyEvent.getAction() == 0))
      if (this.activity.codeInput2.getText().toString().length() <= 0)
        this.activity.codeInput1.requestFocus();
    return false;
  }
}
