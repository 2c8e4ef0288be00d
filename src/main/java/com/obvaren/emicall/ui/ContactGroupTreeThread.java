/*
 * Expands a department node of the contacts tree on a background thread. The tree change is
 * wrapped in insertContactFlag and ends with refreshTree. With expandParents, it first rebuilds
 * parentGroups from the current group's parent chain, ending with rootItem, then expands from the
 * root. Without it, the thread toggles the group at position.
 */
package com.obvaren.emicall.ui;

import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.models.WebGroup;
import com.obvaren.emicall.models.WebGroupInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class ContactGroupTreeThread extends Thread {
    final boolean expandParents;
    final ContactItem item;
    final int position;
    final ContactsFragment fragment;

    ContactGroupTreeThread(ContactsFragment contactsfragment, String s, boolean flag, ContactItem contactitem, int i) {
        super(s);
        fragment = contactsfragment;
        expandParents = flag;
        item = contactitem;
        position = i;
    }


    public final void run() {
        // insertContactFlag stays true while nodes are added and is cleared just before
        // refreshTree.
        fragment.insertContactFlag = true;
        if (expandParents) {
            List<WebGroup> parentGroupList = WebGroupInfo.getInstance().getParentGroupList(fragment.currentEsnhead, Integer.valueOf(fragment.currentGroup));
            fragment.parentGroups = new ArrayList<ContactItem>();
            // This local item lives only inside the block. The calls below use the item field
            // passed to the constructor.
            ContactItem item;
            for (Iterator<WebGroup> iterator = parentGroupList.iterator(); iterator.hasNext(); fragment.parentGroups.add(item)) {
                WebGroup webGroup = iterator.next();
                item = new ContactItem();
                item.n_esnhead = webGroup.n_esnhead;
                item.n_uid = webGroup.n_gid;
            }
            // rootItem is appended only when at least one parent was found, so an empty chain
            // leaves parentGroups empty.
            if (fragment.parentGroups.size() > 0)
                fragment.parentGroups.add(fragment.rootItem);
        }
        if (fragment.prefProviderWrapper.getBoolean("IS_SUPER_IP", false)) {
            fragment.addGroupTreeNode(item);
        } else {
            fragment.addGroupTreeNodeForNormal(item);
        }
        if (!expandParents) {
            fragment.mGroupAdapter.toggleGroup(position);
        } else {
            fragment.expandCurrentDept(fragment.rootItem);
        }
        fragment.insertContactFlag = false;
        fragment.refreshTree();
        fragment.initDeptFinish = true;
    }
}
