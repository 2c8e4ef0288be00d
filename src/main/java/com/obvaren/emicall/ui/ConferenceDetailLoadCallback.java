/*
 * Handles the end of a recording download for the detail screen. Both outcomes dismiss the
 * progress dialog and reset the play state; failure then shows the download error toast, while
 * success starts playback from the start when playState is 0 and redraws the play button.
 */
package com.obvaren.emicall.ui;

import com.obvaren.emicall.R;
import com.obvaren.emicall.models.Callback;
import com.obvaren.emicall.utils.ToastUtils;

final class ConferenceDetailLoadCallback
  implements Callback
{
  final ConferenceDetailActivity activity;
  
  ConferenceDetailLoadCallback(ConferenceDetailActivity paramConferenceDetailActivity)
  {
    this.activity = paramConferenceDetailActivity;
  }
  
  public final void onFailture(Integer paramInteger, String paramString)
  {
    // Ignored once the activity is destroyed.
    if (!this.activity.isDestroyed)
    {
      this.activity.dismissProgressDialog();
      ConferenceDetailActivity.resetPlayState(this.activity);
      ToastUtils.showToast(this.activity, R.string.tele_conference_download_error);
    }
  }
  
  public final void onSuccess(Object paramObject)
  {
    if (!this.activity.isDestroyed)
    {
      this.activity.dismissProgressDialog();
      ConferenceDetailActivity.resetPlayState(this.activity);
      // resetPlayState runs first, so this check sees the state it leaves behind.
      if (this.activity.playState == 0)
        ConferenceDetailActivity.playFromStart(this.activity);
      this.activity.updatePlayButton();
    }
  }
}
