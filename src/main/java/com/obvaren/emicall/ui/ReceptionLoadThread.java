/*
 * Background thread that resolves the reception list passed in the starting intent into contacts
 * through ContactCache. It then posts code 12 so ReceptionHandler builds the adapter on the main
 * thread.
 */
package com.obvaren.emicall.ui;

import android.os.Message;

import com.obvaren.emicall.cache.contact.ContactCache;

import java.util.ArrayList;
import java.util.List;

final class ReceptionLoadThread extends Thread
{
    final ReceptionDeleteActivity activity;

    ReceptionLoadThread(ReceptionDeleteActivity receptiondeleteactivity, String s)
    {
        super(s);
        activity = receptiondeleteactivity;
    }

    @Override
    public final void run()
    {
        // The extra must be present. A null value throws at size() before any message is sent.
        List list = (ArrayList)activity.getIntent().getSerializableExtra("AUTO_SWITCH_RECEPTION_LIST");
        if(list.size() > 0)
        {
            // A stopped activity returns without posting code 12, so no adapter is built.
            if(activity.stopped)
                return;
            // Only super-IP mode scopes the lookup to epId. Otherwise an empty id is passed.
            if(activity.isSuperIp)
                activity.receptionList = ContactCache.getInstance().fetchContacts(activity.epId, list);
            else
                activity.receptionList = ContactCache.getInstance().fetchContacts("", list);
        }
        // An empty list also reaches this point, so the handler still runs with the activity's
        // existing receptionList.
        Message message = new Message();
        message.what = 12;
        activity.handler.sendMessage(message);
    }
}
