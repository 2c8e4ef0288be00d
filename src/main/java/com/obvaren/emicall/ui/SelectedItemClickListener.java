/*
 * Removes a tapped contact from the selected strip and clears it in the contact tabs. Items whose
 * clientVersion is "out" are removed from the activity's lists and from selectContactList
 * directly, and only the selected adapter is refreshed. For any other item, once removeFromList
 * succeeds, a phone number is chosen, unSelectContact is sent to every tab fragment that exists,
 * and the search adapter redraws.
 */
package com.obvaren.emicall.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.utils.Logger;

final class SelectedItemClickListener implements AdapterView.OnItemClickListener {
    final ChooseContactsActivity activity;

    SelectedItemClickListener(ChooseContactsActivity chooseContactsActivity) {
        activity = chooseContactsActivity;
    }

    @Override
    public final void onItemClick(AdapterView adapterview, View view, int i,
                                  long l) {
        ContactItem selectItem = (ContactItem) activity.selectContactList.get(i);
        if(selectItem == null){
            Logger.error("ChooseContactsActivity", "no selectItem");
        }else
        {
            if(!TextUtils.isEmpty(selectItem.clientVersion) && selectItem.clientVersion.equals("out")){
                activity.removeFromList(selectItem);
                //将selectItem从selectContactList集合中移除
                activity.selectContactList.remove(selectItem);
                //添加或删除联系人以后,刷新适配器中的数据
                activity.selectContactAdapter.notifyDataSetChanged();
            }else if(activity.removeFromList(selectItem)){
                // Reached only when removeFromList succeeded; if it fails, nothing is refreshed
                // and only the log line at the end runs.
                String number = selectItem.number;
                // Invite types 100 and 400 identify the contact by number. Other types use mobile,
                // then telephone if mobile is empty, then office_phone if both are empty. With
                // mobile empty, telephone "123" and office_phone "456", the result is "123".
                if(activity.inviteType == 100||activity.inviteType == 400){
                    number = selectItem.number;
                }else
                {
                    number = selectItem.mobile;
                    if(!TextUtils.isEmpty(selectItem.telephone) && TextUtils.isEmpty(number)){
                        number = selectItem.telephone;
                    }

                    if(!TextUtils.isEmpty(selectItem.office_phone) && TextUtils.isEmpty(number)){
                        number = selectItem.office_phone;
                    }

                }
                Logger.info("ChooseContactsActivity", "unSelectContact " + number + " inviteType " + activity.inviteType);


                // A fragment may not have been created; only existing ones are told, so every open
                // tab drops the check mark for the same number.
                if(activity.ccFragment  != null ){
                    activity.ccFragment.unSelectContact(number);
                }

                if(activity.dcFragment  != null ){
                    activity.dcFragment.unSelectContact(number);
                }

                if(activity.gcFragment!= null){
                    activity.gcFragment.unSelectContact(number);
                }

                if(activity.pcFragment  != null){
                    activity.pcFragment.unSelectContact(number);
                }
                activity.searchContactAdapter.notifyDataSetChanged();
            }
            Logger.info("ChooseContactsActivity", "selectItem " + selectItem.displayname + " " + selectItem.number);
        }
    }
}
