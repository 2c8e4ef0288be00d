package com.obvaren.emicall.account;

import com.obvaren.emicall.db.DBHelper;
import com.obvaren.emicall.models.Callback;
import com.obvaren.emicall.models.TeleCustomerItem;
import com.obvaren.emicall.utils.JsonOperations;
import com.obvaren.emicall.utils.Md5Util;

import java.util.Date;
import java.util.HashMap;

/**
 * Uploads one customer as a JSON text file. The local record is updated and the callback reports
 * success even when the upload fails or throws.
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
        try {
            HashMap<String, String> pairs = new HashMap<String, String>();

            String md5Pwd = Md5Util.md5Hex(WebUrlManager.getInstance().getSipUri().getBytes());
            pairs.put("un", WebUrlManager.getInstance().getUserName());
            pairs.put("pwd", md5Pwd);
            pairs.put("eid", WebUrlManager.getInstance().getEnterpriseId());
            String jsonContent = JsonOperations.buildTeleCustomerJson(item);
            if (jsonContent != null) {
                HttpUploader.upload(WebUrlManager.getInstance().buildUrl("/Talk/Api/uploadJson"), jsonContent.getBytes(), pairs,
                        (new Date().getTime()) + ".txt");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        DBHelper.getInstance().updateTeleCustomer(item);
        WebService.notifyCallback(callback, true);
    }
}
