/*
 * Toggles a contact from the search results into or out of the activity's selection. A tap that
 * carries a view opens the confirmation dialog through showAlertDialog; AlertDialogCallback then
 * calls back with a null view, which takes the toggle branch here. After a toggle, the search
 * adapter refreshes, the search box is emptied, which makes SearchTextWatcher2 restore the normal
 * screen, and the keyboard is hidden.
 */
package com.obvaren.emicall.ui;

import android.view.View;
import android.widget.AdapterView;

import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.utils.UserSession;

final class SearchItemClickListener implements AdapterView.OnItemClickListener {
    final ChooseContactsActivity activity;

    SearchItemClickListener(ChooseContactsActivity chooseContactsActivity) {
        activity = chooseContactsActivity;
    }

    @Override
    public final void onItemClick(AdapterView adapterview, View view, int i, long l) {
        ContactItem selectItem = (ContactItem)activity.searchList.get(i);
        if(selectItem == null)
            Logger.error("ChooseContactsActivity", "no selectItem");
        else if(activity.inviteType == 400 || !UserSession.getInstance().isCurrentUser(selectItem.numberBakup, selectItem.n_esnhead) || activity.isIncludeMe()){
            // When getValue is true for the item, the click does nothing.
            if(!activity.getValue(selectItem)){
                if(view != null){
                    activity.showAlertDialog(selectItem, activity.searchListItemClickListener, view, i);
                }else{
                    Logger.info("ChooseContactsActivity", "search item " + selectItem.displayname + "selectItem.number " + selectItem.number + " selectItem.esn " + selectItem.n_esnhead
                            + " inviteType " + activity.inviteType);
                    if(selectItem.isChecked){//在搜索界面，如果selectItem的属性时选中的
                        Logger.info("ChooseContactsActivity", "selectItem "+"esn 1:"+selectItem.n_esnhead);
                        //在搜索列表取消选定该联系人 将此用户从selectlist集合中移除
                        if(activity.removeFromList(selectItem)){
                            Logger.info("ChooseContactsActivity", "selectItem "+"esn:"+selectItem.n_esnhead);
                            //当前条目为未选中
                            selectItem.isChecked = false;
                        }
                    }//如果可选中--将其添加到selectList集合中
                    else if(activity.addCheckedList(selectItem)){
                        //将当前条目设置为选中状态
                        selectItem.isChecked = true;
                    }
                    //刷新适配器
                    activity.searchContactAdapter.notifyDataSetChanged();
                    //清空搜索框内容
                    activity.edSeachContacts.setText("");
                    //隐藏虚拟键盘
                    activity.hideInputMethod(activity.edSeachContacts);
                }
            }
        }
    }
}
