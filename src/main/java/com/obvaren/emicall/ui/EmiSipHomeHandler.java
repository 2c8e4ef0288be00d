/*
 * Handles home-screen events on the UI thread. What 20 refreshes the unread badge, 3 starts a
 * local contact load, 1 shows a blocking download dialog, and 2 closes it and decides what comes
 * next. Messages 1 and 2 share the pd field, and other what values are only logged.
 */
package com.obvaren.emicall.ui;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.obvaren.emicall.R;
import com.obvaren.emicall.db.DBHelper;
import com.obvaren.emicall.service.NotificationHelper;
import com.obvaren.emicall.service.SyncServiceHelper;
import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.widgets.LoadingDialog;

final class EmiSipHomeHandler extends Handler {
    final EmiSipHome home;

    EmiSipHomeHandler(EmiSipHome emiSipHome) {
        super();
        home = emiSipHome;
    }

    @Override
    public void handleMessage(Message message) {
    Logger.info("EmiSipHome", "handler mes " + message.what);
    switch(message.what) {
        case 20:
            DBHelper.getInstance();
            // The unread count comes back as a string and is shown directly when it is below 99.
            String s = DBHelper.getUnreadCount(home);
            NotificationHelper.getInstance(home);
            NotificationHelper.refreshBadge(home);
            Logger.info("EmiSipHome", (new StringBuilder()).append("showNumPrompt(), ...smsNum:").append(s).toString());
            if(s.equals("0")) {
                home.txt_tip.setVisibility(View.GONE);
            } else {
                home.txt_tip.setVisibility(View.VISIBLE);
                // Example: "5" shows as "5" at size 12. "99" or "150" shows as "99+" at size 9 so
                // the longer text fits in the badge.
                if(Integer.parseInt(s) < 99) {
                    home.txt_tip.setTextSize(12F);
                    home.txt_tip.setText(s);
                } else {
                    home.txt_tip.setTextSize(9F);
                    home.txt_tip.setText("99+");
                }
            }
            break;

        case 3:
            SyncServiceHelper.getInstance(home.getApplicationContext()).startLocalContactLoad(home.app);
            break;

        case 2:
        	// pd may be null if message 2 arrives without a preceding 1, hence the check.
        	if (home.pd != null) {
        		home.pd.dismiss();
        	}
            // An unfinished contact download with no load still running means the download
            // stopped, so the exit dialog is offered. Otherwise the call guide pager is shown when
            // isCallGuide allows it.
            if(!home.prefProviderWrapper.getBoolean("contacts_download_finish", false) && !SyncServiceHelper.getInstance(home.getApplicationContext()).isDataLoading()) {
            	home.showExitDialog();
            } else {
            	if (home.isCallGuide()) {
            		home.vp_guide_container.setVisibility(View.VISIBLE);
            		EmiSipHome.GuideAdapter guideAdapter = new EmiSipHome.GuideAdapter(home);
            		home.vp_guide_container.setAdapter(guideAdapter);
            	}
            }

            break;

        case 1:
        	home.pd = new LoadingDialog(home,
                    home.getResources().getString(R.string.noitf_download));
        	// The dialog is non-cancelable, so it stays until message 2 dismisses it.
        	home.pd.setCancelable(false);
        	home.pd.show();
            break;
        }
    }
}
