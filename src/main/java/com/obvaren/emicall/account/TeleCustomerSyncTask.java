/*
 * Downloads tele-market customers page by page and saves each page locally, then notifies the
 * callback with true. Each request asks for up to amount customers with a cursor, first, that
 * moves to the id of the last customer received, and the loop continues while the response's count
 * is positive. Every successful page also replaces the stored tele_market_last_update_time with
 * the server's info timestamp when that one is later.
 */
package com.obvaren.emicall.account;

import com.obvaren.emicall.db.DBHelper;
import com.obvaren.emicall.models.Callback;
import com.obvaren.emicall.models.TeleCustomerItem;
import com.obvaren.emicall.utils.JsonResponse;
import com.obvaren.emicall.utils.StringUtils2;
import com.obvaren.emicall.utils.UserSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class TeleCustomerSyncTask implements Runnable {
    /**
     * Fixed at -1 by the constructor, so the first request uses cursor "0".
     */
    final long lastId;
    final int amount;
    /**
     * Fixed at -1, so sFlag is always sent as 999.
     */
    final int sFlag;

    final Callback callback;

    TeleCustomerSyncTask(Callback cb) {
        this.lastId = -1;
        this.amount = 1000;
        this.sFlag = -1;

        this.callback = cb;
    }

    @Override
    public void run() {

        String current_last_uploadTime;
        String last_update_time = "-1";


        String reqId = lastId >= 0 ? String.valueOf(lastId) : "0";
        // i is updated only inside a successful response; a failed request or a JSON error ends the
        // paging (the next sync asks again).
        for (int i = amount; i > 0; ) {
            Map<String, String> params = new HashMap<String, String>();
            if (sFlag > 0) {
                params.put("sFlag", String.valueOf(sFlag));
            } else {
                params.put("sFlag", String.valueOf(999));
            }
            params.put("first", String.valueOf(reqId));
            params.put("amount", String.valueOf(amount));
            JsonResponse response = WebService.post(WebUrlManager.getInstance().buildUrl("/Talk/Api/getCustomers"), params);

            List<TeleCustomerItem> list = new ArrayList<TeleCustomerItem>();
            if (response.isSuccess()) {
                try {
                    current_last_uploadTime = response.getInfo();
                    last_update_time = WebService.prefs.getString(
                            "tele_market_last_update_time", "-1");
                    // The stored value is only replaced when the server's timestamp is later.
                    if (StringUtils2.toTimestamp(current_last_uploadTime) > StringUtils2.toTimestamp(last_update_time)) {
                        last_update_time = current_last_uploadTime;
                    }
                    WebService.prefs.put("tele_market_last_update_time", last_update_time);

                    JSONObject obj = new JSONObject(response.getData());
                    // A missing count gives 0 and ends the loop after this page; an empty page or
                    // a negative count does the same.
                    i = obj.optInt("count");
                    JSONArray infos = obj.getJSONArray("customers");
                    int size = infos.length();
                    if (size == 0 || i < 0) {
                        i = 0;
                    }
                    for (int j = 0; j < size; j++) {
                        JSONObject item_raw = infos.optJSONObject(j);
                        TeleCustomerItem item = new TeleCustomerItem();
                        item.id = item_raw.optInt("id");
                        item.eid = item_raw.optInt("eid");
                        item.pbxid = item_raw.optInt("pbxid");
                        item.cm_name = item_raw.optString("cm_name");
                        item.cm_mobile = item_raw.optString("cm_mobile");
                        item.cm_type = item_raw.optInt("cm_type");
                        item.cm_company = item_raw.optString("cm_company");
                        // Each customer is stamped with the current session user name, refreshed
                        // for every item.
                        UserSession.refresh();
                        item.number = UserSession.getUserName();
                        item.address = item_raw.optString("address");
                        item.cm_company_site = item_raw.optString("cm_company_site");
                        item.cm_email = item_raw.optString("cm_email");
                        item.cm_result = item_raw.optString("cm_result");
                        item.cm_result_id = item_raw.optInt("cm_result_id");
                        item.is_called = item_raw.optInt("is_called");


                        list.add(item);
                        // The cursor becomes the last id in the page, e.g. a page ending with id
                        // 1500 makes the next request send first=1500.
                        reqId = String.valueOf(item.id);
                    }
                    DBHelper.getInstance().saveTeleCustomers(list);
                } catch (JSONException e) {
                    e.printStackTrace();
                    break;
                }
            } else {
                break;
            }
        }
        // Reports true even when a request failed or a JSON error stopped the paging.
        WebService.notifyCallback(callback, true);
    }

}
