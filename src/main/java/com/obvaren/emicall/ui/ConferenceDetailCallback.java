/*
 * Receives the outcome of a request started by the detail screen and shows or hides the recording
 * area. Success stores the returned string as downloadUrl and shows recordLayout; failure keeps
 * the message in unavailableMessage and hides it.
 */
package com.obvaren.emicall.ui;

import android.view.View;

import com.obvaren.emicall.models.Callback;

final class ConferenceDetailCallback
  implements Callback
{
  final ConferenceDetailActivity activity;
  
  ConferenceDetailCallback(ConferenceDetailActivity paramConferenceDetailActivity)
  {
    this.activity = paramConferenceDetailActivity;
  }
  
  public final void onFailture(Integer paramInteger, String paramString)
  {
    // Results arriving after the activity is destroyed are dropped, so no view is touched then.
    if (!this.activity.isDestroyed)
    {
      this.activity.dismissProgressDialog();
      this.activity.unavailableMessage = paramString;
      this.activity.recordLayout.setVisibility(View.GONE);
    }
  }
  
  public final void onSuccess(Object paramObject)
  {
    // The cast assumes the success value is a String; another type throws here.
    String str = (String)paramObject;
    if (!this.activity.isDestroyed)
    {
      this.activity.dismissProgressDialog();
      this.activity.downloadUrl = str;
      this.activity.recordLayout.setVisibility(View.VISIBLE);
    }
  }
}
