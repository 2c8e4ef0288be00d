/*
 * Long-pressing the bound view empties the activity's input field; returning true consumes the
 * press, so no ordinary click follows it.
 */
package com.obvaren.emicall.ui;

import android.view.View;

final class ClearTextLongClickListener
  implements View.OnLongClickListener
{
  final ConferenceActivity activity;
  
  ClearTextLongClickListener(ConferenceActivity paramConferenceActivity)
  {
    this.activity = paramConferenceActivity;
  }
  
  public final boolean onLongClick(View paramView)
  {
    this.activity.inputField.setText("");
    return true;
  }
}
