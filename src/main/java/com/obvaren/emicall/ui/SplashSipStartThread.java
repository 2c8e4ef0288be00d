/*
 * Prepares the first SIP profile on a worker thread, then starts the SIP service. For a usable
 * username with a known contact, it asks WebService for the enterprise id and the account info. On
 * success it stores the profile, writes it back to its database row, clears messages, sessions,
 * chat messages and threads, and reloads the local database. The service starts whenever a profile
 * exists, and onSipStartFinished runs at the end in every case.
 */
package com.obvaren.emicall.ui;

import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.obvaren.emicall.account.WebService;
import com.obvaren.emicall.account.WebUrlManager;
import com.obvaren.emicall.api.ApiUris;
import com.obvaren.emicall.api.ChatMessage;
import com.obvaren.emicall.api.SipProfile;
import com.obvaren.emicall.db.DBHelper;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.models.WebContactInfo;
import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.utils.PreferenceStore;

final class SplashSipStartThread extends Thread {
    final SplashActivity activity;

    @Override
    public final void run() {
        SipProfile sipprofile = SplashActivity.loadFirstProfile(activity);
        if(sipprofile != null) {
            String s = sipprofile.username;
            // Usernames that are empty or contain an underscore skip the account setup but still
            // start the service below.
            if(!TextUtils.isEmpty(s) && !s.contains("_")) {
                Logger.info("SplashActivity", (new StringBuilder("StartSip ")).append(s).toString());
                String s1 = sipprofile.password;
                ContactItem contactitem = WebContactInfo.getInstance().getContactByAccount(s);
                if(contactitem != null) {
                    String s2;
                    if(!TextUtils.isEmpty(contactitem.mobile))
                        s2 = contactitem.mobile;
                    if(!TextUtils.isEmpty(contactitem.telephone))
                        s2 = contactitem.telephone;
                    s2 = new PreferenceStore(activity).getString("callback_no", "");
                    // The stored callback_no value is passed to getHttpEid together with the
                    // username and password, and its result becomes the eid for getAccountInfo.
                    s2 = WebService.getInstance().getHttpEid(s, s1, s2);
                    // A return of 0 is treated as success; any other value leaves the stored data
                    // untouched.
                    if(WebService.getInstance().getAccountInfo(sipprofile, s, s1, s2) == 0) {
                        Logger.info("SplashActivity", "splash start sipservice");
                        WebUrlManager.getInstance().setProfile(sipprofile);
                        activity.getContentResolver().update(ContentUris.withAppendedId(SipProfile.ID_URI_BASE, sipprofile.id), sipprofile.getDbContentValues(), null, null);
                        activity.getContentResolver().delete(ApiUris.MESSAGES_URI, null, null);
                        activity.getContentResolver().delete(ApiUris.SESSIONS_URI, null, null);
                        activity.getContentResolver().delete(ChatMessage.CONTENT_URI, null, null);
                        activity.getContentResolver().delete(ApiUris.THREADS_URI, null, null);
                        // initiate_messages is set after the message tables are cleared.
                        activity.preferences.put("initiate_messages", true);
                        DBHelper.getInstance();
                        DBHelper.loadFromDatabase((Context) activity.app, false);
                    }
                }
            }
        }
        if(sipprofile != null) {
            Intent intent = new Intent("com.obvaren.emicall.service.SipService");
            // The package is set explicitly so the intent resolves only to this app's service.
            intent.setPackage(activity.getPackageName());
            intent.putExtra("outgoing_activity", new ComponentName(activity, SplashActivity.class));
            activity.startService(intent);
        }
        activity.onSipStartFinished();
    }

    SplashSipStartThread(SplashActivity splashactivity, String s) {
        super(s);
        activity = splashactivity;
    }
}
