/*
 * Synchronizes the tele-market customer table with the upgradeInfo endpoint in batches, resuming
 * from a sync id kept in WebService.prefs. Each pass posts the credentials and either the stored
 * sync id or lastUpgradeTime, applies deletions and inserts through DBHelper, then saves the new
 * sync id. The loop repeats while the saved id is below the syncId the server last reported. The
 * callback gets true when the loop ends or the body is empty, and false when the JSON cannot be
 * read.
 */
package com.obvaren.emicall.account;

import android.text.TextUtils;

import com.obvaren.emicall.db.DBHelper;
import com.obvaren.emicall.models.Callback;
import com.obvaren.emicall.models.TeleCustomerItem;
import com.obvaren.emicall.utils.FileUtils;
import com.obvaren.emicall.utils.JsonOperations;
import com.obvaren.emicall.utils.StringUtils2;
import com.obvaren.emicall.utils.UserSession;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

final class UpgradeSyncTask implements Runnable {
    final Callback callback;
    final int flag;
    final String lastUpgradeTime;
    /**
     * Batch size sent as amount, 1000 per request.
     */
    final int amount;

    UpgradeSyncTask(String time, Callback cb) {
        super();
        flag = -1;
        lastUpgradeTime = time;
        amount = 1000;
        callback = cb;
    }

    @Override
    public final void run() {
        final String SYNC_ID_KEY = "tele_market_last_sync_id";
        // The server's syncId from the previous response; it starts at 0 and only matters after
        // the first pass, which runs unconditionally.
        String myMaxSyncId = "0";
        String mySyncId = WebService.prefs.getString(SYNC_ID_KEY, "0");
        boolean firstPass = true;

        // Keep requesting batches until the stored sync id reaches the server's sync id.
        while (true) {
            // The first pass always makes a request; afterwards the
            // loop stops once the stored id is not below the server's syncId.
            if ((firstPass
                    || StringUtils2.toInt(mySyncId) < StringUtils2
                            .toInt(myMaxSyncId))) {
                firstPass = false;

                List<NameValuePair> parameters = new ArrayList<>();

                NameValuePair un = new BasicNameValuePair(
                        "un", UserSession
                        .getInstance().getUserName());
                NameValuePair pwd = new BasicNameValuePair(
                        "pwd", UserSession
                        .getInstance().getPwdMd5());
                NameValuePair eid = new BasicNameValuePair(
                        "eid", UserSession
                        .getInstance().getEid());

                String sFlag = String.valueOf(flag);
                // A negative flag is sent as 999; the constructor sets -1, so every request
                // carries 999.
                if (flag < 0) {
                    sFlag = String.valueOf(999);
                }
                NameValuePair flagPair = new BasicNameValuePair("sFlag",
                        sFlag);
                NameValuePair up = new BasicNameValuePair(
                        "lastupgradetime", lastUpgradeTime);
                NameValuePair syncId = new BasicNameValuePair("syncId",
                        mySyncId);
                NameValuePair amountPair = new BasicNameValuePair(
                        "amount", String.valueOf(amount));
                parameters.add(un);
                parameters.add(pwd);
                parameters.add(eid);
                parameters.add(flagPair);
                // Once a positive sync id is stored, the request resumes from it; until then
                // lastupgradetime picks the start. Example: stored id 0 sends lastupgradetime,
                // stored id 200 sends syncId=200.
                if (StringUtils2.toInt(mySyncId) > 0) {
                    parameters.add(syncId);
                } else {
                    parameters.add(up);
                }
                parameters.add(amountPair);

                String data = null;
                InputStream inputStream = WebService.httpClient.postWithRetry(
                        WebUrlManager.getInstance().buildUrl("/Talk/Api/upgradeInfo"), parameters);
                // The connection is released on both paths, whether or not a stream came back or
                // closing it threw.
                if (inputStream != null) {
                    byte[] buffer = FileUtils.readBytes(inputStream);
                    // Bytes are decoded with the platform default charset.
                    data = new String(buffer);
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        WebService.httpClient.releaseConnections();
                    }
                } else {
                    WebService.httpClient.releaseConnections();
                }

                // No body ends the sync and is reported as success, leaving the stored id
                // unchanged.
                if (TextUtils.isEmpty(data)) {
                    WebService.notifyCallback(callback, true);
                    return;
                }

                try {
                    // getJSONObject throws when the data key is missing, which ends the sync with
                    // false.
                    JSONObject dataObject = new JSONObject(data)
                            .getJSONObject("data");
                    String maxSyncid = dataObject.optString("maxSyncId");
                    myMaxSyncId = dataObject.optString("syncId");
                    // Re-read so the comparison below starts from the last saved value.
                    mySyncId = WebService.prefs.getString(SYNC_ID_KEY, "0");
                    // The new id is the larger of the stored id and maxSyncId, or of the stored id
                    // and syncId when maxSyncId is not positive. Example: stored 100, maxSyncId
                    // 200, syncId 500 saves 200 and loops again since 200 < 500; stored 100,
                    // maxSyncId 0, syncId 250 saves 250 and the next check ends the loop.
                    if (StringUtils2.toInt(maxSyncid) <= 0) {
                        if (StringUtils2.toInt(myMaxSyncId) > StringUtils2
                                .toInt(mySyncId)) {
                            mySyncId = myMaxSyncId;
                        }
                    } else {
                        if (StringUtils2.toInt(maxSyncid) > StringUtils2
                                .toInt(mySyncId)) {
                            mySyncId = maxSyncid;
                        }
                    }

                    // Changed customers are deleted before the batch is inserted, so their old
                    // rows are gone before the new copies are written.
                    List<Integer> changeCids = JsonOperations.parseChangeCids(data);
                    if (changeCids != null && !changeCids.isEmpty()) {
                        DBHelper.getInstance().deleteTeleCustomers(changeCids);
                    }

                    List<TeleCustomerItem> teleCustomers = JsonOperations
                            .parseTeleCustomers(data);
                    if (teleCustomers != null && !teleCustomers.isEmpty()) {
                        DBHelper.getInstance().insertTeleCustomers(teleCustomers);
                    }

                    // Applied after the insert, so these deletions also remove rows this batch
                    // just wrote for the same cids.
                    List<Integer> delCids = JsonOperations
                            .parseDelCidsFromData(data);
                    if (delCids != null && !delCids.isEmpty()) {
                        DBHelper.getInstance().deleteTeleCustomers(delCids);
                    }

                    // Saved only after all DB writes succeed; a JSON error skips the save and
                    // ends the loop.
                    WebService.prefs.put(SYNC_ID_KEY, mySyncId);

                } catch (JSONException e) {
                    e.printStackTrace();
                    WebService.notifyCallback(callback, false);
                    return;
                }
            } else {
                // Reached once a pass has saved an id that is not below the server's syncId.
                WebService.notifyCallback(callback, true);
                return;
            }
        }
    }
}
