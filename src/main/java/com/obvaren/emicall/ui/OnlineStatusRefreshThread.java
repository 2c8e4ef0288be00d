/*
 * Off the UI thread, fetches the online user ids for groupSet, marks the matching shared web
 * contacts as online, and posts the set of ids to syncHandler as message 8.
 */
package com.obvaren.emicall.ui;

import com.obvaren.emicall.account.WebService;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.models.WebContactInfo;

final class OnlineStatusRefreshThread extends Thread {
    final ContactsFragment fragment;

    OnlineStatusRefreshThread(ContactsFragment contactsfragment, String name) {
        super(name);
        fragment = contactsfragment;
    }


    @Override
    public void run() {
        WebService.getInstance();
        String uidArr[] = WebService.getInstance().getOnlineUser(fragment.groupSet);
        java.util.Set<Integer> onlineUids = new java.util.HashSet<Integer>();
        // A null or empty answer still sends message 8, with an empty set.
        if (uidArr != null && uidArr.length > 0) {
            for (String str : uidArr) {
                // An id that is not a decimal integer throws NumberFormatException and ends the
                // thread before message 8 is sent.
                int uid = Integer.parseInt(str);
                onlineUids.add(uid);
                ContactItem webContacts = WebContactInfo.getInstance().getContactById(uid);
                if (webContacts != null)
                    webContacts.isOnLine = true;
            }
        }

        // The shown list holds its own copies of the contacts: the handler marks them on the UI thread.
        fragment.syncHandler.sendMessage(fragment.syncHandler.obtainMessage(8, onlineUids));
    }
}
