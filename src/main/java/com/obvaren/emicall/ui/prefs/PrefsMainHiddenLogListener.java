/*
 * Counts taps in the activity's retryCount. The fifth tap resets the count through resetRetryCount
 * and makes the rl_open_log row visible, so each further reveal needs another five taps.
 */
package com.obvaren.emicall.ui.prefs;

import android.view.View;
import android.widget.RelativeLayout;

import com.obvaren.emicall.R;

/**
 * 隐藏打开log开关的监听
 */
final class PrefsMainHiddenLogListener implements View.OnClickListener {

    /**
	 * 参数配置界面
	 */
    final PrefsMainActivity activity;

    /**
	 * @param activity 参数配置界面
	 */
    PrefsMainHiddenLogListener(PrefsMainActivity activity) {
        this.activity = activity;
    }


    @Override
    public final void onClick(View arg0) {
        activity.retryCount++;
        if (activity.retryCount >= 5) {
            PrefsMainActivity.resetRetryCount(activity);
            RelativeLayout logLayout = activity.findViewById(R.id.rl_open_log);
            logLayout.setVisibility(View.VISIBLE);
        }
    }

}
