/*
 * Background thread that preloads the people passed in the selected_people extra. Each number is
 * marked false in checkedList, the matching contacts are fetched from ContactCache and added to
 * selectContactList, and message 55 is then sent to the activity's handler.
 */
package com.obvaren.emicall.ui;

import android.os.Message;

import com.obvaren.emicall.cache.contact.ContactCache;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.utils.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class SelectedContactsLoader extends Thread {
    final ChooseContactsActivity activity;

    SelectedContactsLoader(ChooseContactsActivity chooseContactsActivity, String s) {
        super(s);
        activity = chooseContactsActivity;
    }

    @Override
    public final void run() {
        List attended = ((ArrayList)activity.getIntent().getSerializableExtra("selected_people"));

        // An empty list skips loading but still sends the message.
        if(attended.size() > 0) {
            //已选中用户的列表

            Logger.info("ChooseContactsActivity", "attended:"+attended);

            Iterator it = attended.iterator();
            String number;
            //将已选中用户添加到checkedList集合
            while(it.hasNext()) {
                // stopDealReception is checked before each number and between stages; once it is
                // set, the thread returns without sending the message.
                if(activity.stopDealReception)
                    return;

                number = (String)it.next();

                activity.checkedList.put(number, false);
            }

            if(activity.stopDealReception)
                return;

            List<ContactItem> contactItems = new ArrayList<ContactItem>();

            // In national company mode the fetch is given esnLocal; otherwise it is given an empty
            // esn.
            if(activity.IS_NATIONAL_COMPANY_MODE){
                contactItems = ContactCache.getInstance().fetchContacts(activity.esnLocal, attended);
            }else{
                contactItems = ContactCache.getInstance().fetchContacts("",attended);
            }

            if (activity.stopDealReception) {
                return;
            }

            //将获取到的用户添加到selectContactList集合中
            activity.selectContactList.addAll(contactItems);
        }
        Message msg = new Message();
        msg.what = 55;
        activity.handler.sendMessage(msg);
    }
}
