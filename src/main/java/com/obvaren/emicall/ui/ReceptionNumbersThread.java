/*
 * On a worker thread, collects the non-empty numbers of the reception adapter's contacts into the
 * activity's stringList. It then posts what=55 so the handler opens the matching picker screen.
 */
package com.obvaren.emicall.ui;

import android.os.Message;

import com.obvaren.emicall.models.ContactItem;

import java.util.List;

/**
 * 获取接待人号码列表
 */
final class ReceptionNumbersThread extends Thread {
    final EnterpriseRingsActivity activity;

    ReceptionNumbersThread(EnterpriseRingsActivity activity, String name) {
        super(name);
        this.activity = activity;
    }

    @Override
    public final void run() {
        List<ContactItem> receptionNumbers = activity.receptionAdapter.getContacts();
        for (ContactItem itemNum : receptionNumbers) {
            if (itemNum == null || itemNum.number.equals("")) continue;
            // Appends without clearing; the handler's case 55 empties stringList after use.
            activity.stringList.add(itemNum.number);// 获取号码
        }
        Message msg = new Message();
        msg.what = 55;
        activity.messageHandler.sendMessage(msg);
    }
}
