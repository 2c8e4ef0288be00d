/*
 * Worker thread that reads the activity's memberNumbers through the contact cache. From them it
 * builds a comma-joined uid list in memberUids, plus a short name label sent through the
 * activity's handler as message 0.
 */
package com.obvaren.emicall.ui.attendanceCard;

import com.obvaren.emicall.cache.CacheRegistry;
import com.obvaren.emicall.models.ContactItem;

final class ResolveContactNamesThread
        extends Thread {
    final NewAttendanceRuleActivity activity;

    ResolveContactNamesThread(NewAttendanceRuleActivity activity) {
        this.activity = activity;
    }


    @Override
    public final void run() {
        String selected_names;
        String important_names;
        ContactItem item;

        // memberUids is reset first, so an empty member list leaves it empty and sends no message.
        activity.memberUids = "";
        if (activity.memberNumbers.size() == 0) {
            return;
        }
        important_names = (String) activity.memberNumbers.get(0);
        activity.memberUids = String.valueOf(CacheRegistry.ContactCache.getInstance().getContactByNumber(important_names).n_uid);
        selected_names = CacheRegistry.ContactCache.getInstance().getContactByNumber(important_names).displayname;
        if (activity.memberNumbers.size() == 1) {
            activity.handler.obtainMessage(0, selected_names).sendToTarget();
        }
        // Every member appends its uid, but the label holds at most two names. With one or two
        // members it is sent once with their names, for example "A,B". With three or more, it is
        // sent at index 2 as "A,B...".
        for (int i = 1; i < activity.memberNumbers.size(); i++) {
            item = CacheRegistry.ContactCache.getInstance().getContactByNumber((String) activity.memberNumbers.get(i));
            activity.memberUids = activity.memberUids + "," + String.valueOf(item.n_uid);
            if (i < 2) {
                selected_names = selected_names + "," + item.displayname;
                if (i == activity.memberNumbers.size() - 1) {
                    activity.handler.obtainMessage(0, selected_names).sendToTarget();
                }
            } else if (i == 2) {
                selected_names = selected_names + "...";
                activity.handler.obtainMessage(0, selected_names).sendToTarget();
            }
        }
    }
}
