/*
 * A background thread that loads the reception list into the activity from one of three sources
 * chosen by type. It then posts what=56, so the handler shows the list and picks the default ring
 * text.
 */
package com.obvaren.emicall.ui;

import android.os.Message;

import com.obvaren.emicall.models.WebContactInfo;

/**
 * 在单独线程中获取接待人列表
 */
final class ContactListThread extends Thread {
    final EnterpriseRingsActivity activity;
    final String type;

    ContactListThread(EnterpriseRingsActivity activity, String name, String type) {
        super(name);
        this.activity = activity;
        this.type = type;
    }

    @Override
    public final void run() {
        // A type other than "1", "2" or "3" leaves receptionList unchanged but still posts 56.
        if (type.equals("1")) {
            activity.receptionList = WebContactInfo.getInstance().getLocalWebContactList();
        } else if (type.equals("2")) {// 轮询接待
            activity.receptionList = activity.enterpriseRings.getAutoSwitchReceptions();
        } else if (type.equals("3")) {
            activity.receptionList = WebContactInfo.getInstance().getReceptionList();
        }

        Message msg = new Message();
        msg.what = 56;
        activity.messageHandler.sendMessage(msg);
    }
}
