/*
 * Clicking the bound view removes one digit through the activity's deleteLastDigit; the view
 * itself is not used.
 */
package com.obvaren.emicall.ui;

import android.view.View;

final class ConferenceClickListener
  implements View.OnClickListener
{
  final ConferenceActivity activity;
  
  ConferenceClickListener(ConferenceActivity paramConferenceActivity)
  {
    this.activity = paramConferenceActivity;
  }
  
  public final void onClick(View paramView)
  {
    this.activity.deleteLastDigit();
  }
}
