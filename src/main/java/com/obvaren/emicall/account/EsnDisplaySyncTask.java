/*
 * Copies esndisplay names from the server onto matching group heads and contacts in the local
 * database, keyed by esnhead. The esndisplay_sync preference acts as a pending flag: run does
 * nothing unless it is set. It clears the flag when the user is not logged in or after a full
 * update, and sets it again if parsing or writing throws, so a later run retries.
 */
package com.obvaren.emicall.account;

import android.content.ContentValues;

import com.obvaren.emicall.EmiCallApplication;
import com.obvaren.emicall.api.AppPrefs;
import com.obvaren.emicall.db.ContactDao;
import com.obvaren.emicall.utils.JsonResponse;
import com.obvaren.emicall.utils.UserSession;

import org.json.JSONArray;
import org.json.JSONObject;

final class EsnDisplaySyncTask implements Runnable {
    EsnDisplaySyncTask() {
        super();
    }

    public final void run() {
        EmiCallApplication application = EmiCallApplication.getInstance();

        if (AppPrefs.getBoolean(application,
                "esndisplay_sync", false)) {

            if (!UserSession.getInstance().isLoggedIn()) {
                AppPrefs.putBoolean(application,
                        "esndisplay_sync", false);
                return;
            }

            // A response that is not successful leaves the flag set, so the sync stays pending.
            JsonResponse jsonParams = WebService.postWithToken(WebUrlManager.getInstance()
                    .getOtherSubentsUrl());

            if (jsonParams.isSuccess()) {
                try {
                    JSONArray array = new JSONArray(jsonParams.getData());
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.optJSONObject(i);

                        // Missing keys give empty strings, and the update is still issued with
                        // them.
                        String esnhead = object.optString("esnhead");
                        String esndisplay = object.optString("esndisplay");

                        ContentValues values = new ContentValues();
                        values.put("esndisplay", esndisplay);
                        // Both the web group head and every contact under that head get the same
                        // display value.
                        ContactDao.updateWebGroupHead(application, values,
                                esnhead);
                        ContactDao.updateContactsByHead(application, values,
                                esnhead);
                    }

                    // Applied after the server entries, so the signed-in user's own head from the
                    // session overrides any server row with the same esnhead.
                    String esnhead = UserSession.getInstance()
                            .getEsnHead();
                    String esndisplay = UserSession.getInstance()
                            .getEsnDisplay();
                    ContentValues values = new ContentValues();
                    values.put("esndisplay", esndisplay);
                    ContactDao.updateWebGroupHead(application, values, esnhead);
                    ContactDao
                            .updateContactsByHead(application, values, esnhead);

                    AppPrefs.putBoolean(application,
                            "esndisplay_sync", false);

                } catch (Exception e) {
                    e.printStackTrace();
                    AppPrefs.putBoolean(application,
                            "esndisplay_sync", true);
                }
            }
        }
    }
}
