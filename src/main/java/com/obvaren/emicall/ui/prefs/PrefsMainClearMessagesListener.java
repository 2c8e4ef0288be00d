/*
 * Confirms clearing messages. It closes the clear dialog and broadcasts both clear actions. It
 * then marks messages for re-initialisation, runs DBHelper.initMessages2 with the flag true, and
 * finally broadcasts "load_localcontact" so receivers reload contacts.
 */
package com.obvaren.emicall.ui.prefs;

import android.content.Intent;
import android.view.View;

import com.obvaren.emicall.db.DBHelper;

/**
 * 清除消息的对话框监听
 *
 */
final class PrefsMainClearMessagesListener implements View.OnClickListener {

    /**
	 * 参数配置页
	 */
    final PrefsMainActivity activity;

    /**
	 * @param activity 参数配置页
	 */
    PrefsMainClearMessagesListener(PrefsMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.clearDialog.dismiss();
        activity.sendBroadcast(new Intent("MESSAGE_ALL_CLEAR"));
        // 广播通知清空
        activity.sendBroadcast(new Intent("com.service.ACTION_SIP_MESSAGE_CLEAR"));
        activity.prefs.put("initiate_messages", true);
        DBHelper.getInstance().initMessages2(activity, true);
        Intent intent = new Intent("load_localcontact");
        activity.sendBroadcast(intent);
    }
}
