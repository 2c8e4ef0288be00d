/*
 * Handles backspace on the fourth code box. When that box is already empty, focus steps back to
 * the third box, so repeated deletes walk backwards across the boxes.
 */
package com.obvaren.emicall.ui.wizards;

import android.view.KeyEvent;
import android.view.View;

import com.obvaren.emicall.utils.Logger;

final class FourthDigitKeyListener
  implements View.OnKeyListener
{
  final RegCodeActivity activity;

  FourthDigitKeyListener(RegCodeActivity paramRegCodeActivity)
  {
    this.activity = paramRegCodeActivity;
  }

  public final boolean onKey(View paramView, int paramInt, KeyEvent paramKeyEvent)
  {
    Logger.info("RegCodeActivity", "onKey()4...,keyCode: " + paramInt + ", event:" + paramKeyEvent.getAction() + ", text len:" + this.activity.codeInput4.getText().toString().length());
    // Action 0 is ACTION_DOWN, so each press acts once rather than again on release. Returning
    // false lets the box still process the delete itself.
    if ((paramInt == KeyEvent.KEYCODE_DEL) && (paramKeyEvent.getAction() == 0))
      if (this.activity.codeInput4.getText().toString().length() <= 0)
        this.activity.codeInput3.requestFocus();
    return false;
  }
}
