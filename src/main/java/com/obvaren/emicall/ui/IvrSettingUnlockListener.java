/*
 * Reveals the ivrSetting view after five clicks, counting them in the fragment's clickCount.
 */
package com.obvaren.emicall.ui;

import android.view.View;

final class IvrSettingUnlockListener implements android.view.View.OnClickListener {
    final SettingFragment fragment;

    @Override
    public final void onClick(View view) {
        fragment.clickCount = 1 + fragment.clickCount;
        // The counter is reset to 0 on the fifth click, so a further five clicks run this again.
        if(fragment.clickCount >= 5) {
            fragment.clickCount = 0;
            fragment.ivrSetting.setVisibility(View.VISIBLE);
        }
    }

    IvrSettingUnlockListener(SettingFragment settingfragment) {
        super();
        fragment = settingfragment;
    }
}
