/*
 * Sends the customer's JSON with the user name, the MD5 hex of the SIP URI as pwd and the
 * enterprise id, naming the file after the current time in milliseconds plus ".txt". When JSON
 * building returns null or the upload throws, the callback receives a null response.
 */
package com.obvaren.emicall.account;

import com.obvaren.emicall.db.DBHelper;
import com.obvaren.emicall.models.Callback;
import com.obvaren.emicall.models.TeleCustomerItem;
import com.obvaren.emicall.utils.JsonOperations;
import com.obvaren.emicall.utils.JsonResponse;
import com.obvaren.emicall.utils.Md5Util;

import java.util.Date;
import java.util.HashMap;

/**
 * Uploads one customer as a JSON text file. Only an upload the server accepts updates the local
 * record and reports success; otherwise the callback gets onFailture and the record stays as it was.
 */
final class TeleCustomerUploadTask implements Runnable {
    final TeleCustomerItem item;
    final Callback callback;

    TeleCustomerUploadTask(TeleCustomerItem item, Callback cb) {
        this.item = item;
        this.callback = cb;
    }

    @Override
    public void run() {
        JsonResponse response = null;
        try {
            HashMap<String, String> pairs = new HashMap<String, String>();

            String md5Pwd = Md5Util.md5Hex(WebUrlManager.getInstance().getSipUri().getBytes());
            pairs.put("un", WebUrlManager.getInstance().getUserName());
            pairs.put("pwd", md5Pwd);
            pairs.put("eid", WebUrlManager.getInstance().getEnterpriseId());
            String jsonContent = JsonOperations.buildTeleCustomerJson(item);
            // A null JSON string skips the upload, leaving response null.
            if (jsonContent != null) {
                response = JsonResponse.parse2(HttpUploader.upload(WebUrlManager.getInstance().buildUrl("/Talk/Api/uploadJson"), jsonContent.getBytes(), pairs,
                        (new Date().getTime()) + ".txt").toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (response != null && response.isSuccess()) {
            DBHelper.getInstance().updateTeleCustomer(item);
        }
        // Called on every path, with a null response when nothing was sent or parsed.
        WebService.notifyCallback(callback, response, true);
    }
}
