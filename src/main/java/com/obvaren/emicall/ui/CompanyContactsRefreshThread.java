/*
 * Builds the contact list for the fragment's current company group on a background thread and
 * hands it to syncHandler as message 6. Selected (top) contacts come first, ordered by
 * OidComparator. The group's other contacts follow, sorted by PinyinComparator. When sub-groups
 * are not merged in, the list is also passed to addSubGroup. The isTopUser and isOnLine flags are
 * written onto the item objects themselves, including those held by WebContactInfo. In restricted
 * mode, a group outside the user's own groups yields an empty list.
 */
package com.obvaren.emicall.ui;

import com.obvaren.emicall.db.ContactDao;
import com.obvaren.emicall.models.ContactGroup;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.models.WebContactInfo;
import com.obvaren.emicall.models.WebGroup;
import com.obvaren.emicall.models.WebGroupInfo;
import com.obvaren.emicall.utils.AvatarUtils;
import com.obvaren.emicall.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

final class CompanyContactsRefreshThread extends Thread {
    final ContactsFragment fragment;

    CompanyContactsRefreshThread(ContactsFragment contactsfragment, String name) {
        super(name);
        fragment = contactsfragment;
    }

    public final void run() {
        Logger.info("ContactsFragment", "Start refresh Comany Contacts thread!");
        boolean isIncludingSubGroup = fragment.prefProviderWrapper.getBoolean("including_sub_group", false);
        fragment.clickCount = 0;
        // setGroupSet runs first because groupSet is read by queryContactsInGroups further down.
        fragment.setGroupSet();
        // When restricted mode is on and the current group is not one of the user's groups, an
        // empty list is posted, so the view shows nothing for that group.
        if (AvatarUtils.isRestrictedMode() && !WebGroupInfo.getInstance().isInMyGroup(fragment.currentEsnhead, Integer.valueOf(fragment.currentGroup)))
            fragment.syncHandler.sendMessage(fragment.syncHandler.obtainMessage(6, new ArrayList<ContactItem>()));
        else {
            // 精选联系人以外的联系人
            Set<ContactItem> exceptSelectedContactsSet = new HashSet<ContactItem>();
            // Whether webGroupList is empty decides two things: whether group 0 lists every web
            // contact, and whether addSubGroup is called at the end.
            List<WebGroup> webGroupList = WebGroupInfo.getInstance().getSortedWebGroupList();
            // These are the selected contacts of this group. Entries that contains() matches are
            // skipped in the loops below, because they are added separately and in order
            // afterwards.
            List<ContactGroup> isTopUserList = ContactDao.queryContactGroups(fragment.app, fragment.currentEsnhead, Integer.valueOf(fragment.currentGroup));
            // currentGroup is a String that each branch parses. Group 0 reads the in-memory web
            // contact list, and -2 and -1 read the database. Any other id reads one group, or
            // every group in groupSet when sub-groups are included.
            if (Integer.valueOf(fragment.currentGroup) == 0) {
                // When sub-groups are folded out and web groups exist, the set stays empty for
                // group 0, so only top users and whatever addSubGroup adds are shown.
                if (isIncludingSubGroup || webGroupList.size() == 0)
                    for (ContactItem item : WebContactInfo.getInstance().getWebContactList()) {
                        if (!isTopUserList.contains(item)) {
                            item.isTopUser = false;
                            // Online flags are cleared in every branch. Only
                            // OnlineStatusRefreshThread sets them true.
                            item.isOnLine = false;
                            exceptSelectedContactsSet.add(item);
                        }
                    }
            } else if (Integer.valueOf(fragment.currentGroup) == -2) {
                List<ContactItem> list = ContactDao.queryContactsByGroup(fragment.app, fragment.currentEsnhead, -2);
                for (ContactItem item : list) {
                    if (!isTopUserList.contains(item)) {
                        item.isTopUser = false;
                        item.isOnLine = false;
                        exceptSelectedContactsSet.add(item);
                    }
                }
            } else if (Integer.valueOf(fragment.currentGroup) == -1) {
                List<ContactItem> list = ContactDao.queryContactsByArgs(fragment.app, fragment.currentEsnhead);
                for (ContactItem item : list) {
                    if (!isTopUserList.contains(item)) {
                        item.isTopUser = false;
                        item.isOnLine = false;
                        exceptSelectedContactsSet.add(item);
                    }
                }
            } else {
                if (isIncludingSubGroup) {
                    List<ContactItem> list = ContactDao.queryContactsInGroups(fragment.app, fragment.currentEsnhead, fragment.groupSet);
                    for (ContactItem item : list) {
                        if (!isTopUserList.contains(item)) {
                            item.isTopUser = false;
                            item.isOnLine = false;
                            exceptSelectedContactsSet.add(item);
                        }
                    }
                } else {
                    List<ContactItem> list = ContactDao.queryContactsByGroup(fragment.app, fragment.currentEsnhead,
                            Integer.valueOf(fragment.currentGroup));
                    for (ContactItem item : list) {
                        if (!isTopUserList.contains(item)) {
                            item.isTopUser = false;
                            item.isOnLine = false;
                            exceptSelectedContactsSet.add(item);
                        }
                    }
                }
            }
            List<ContactItem> finalContactitem = new ArrayList<ContactItem>();
            // The list is sorted before the lookups so that top users keep OidComparator order in
            // the final list.
            Collections.sort(isTopUserList, new ContactDao.OidComparator());
            for (int i = 0; i < isTopUserList.size(); i++) {
                // Each selected entry is resolved to the shared web contact by esnhead and uid. An
                // entry with no match there is dropped.
                ContactItem item = WebContactInfo.getInstance().getContactById(isTopUserList.get(i).n_esnhead, isTopUserList.get(i).n_uid);
                if (item != null) {
                    item.isTopUser = true;
                    item.isOnLine = false;
                    finalContactitem.add(item);
                }
            }

            // The HashSet merges entries that ContactItem's equals and hashCode treat as equal,
            // but it keeps no order, so the copy is sorted before it is appended.
            List<ContactItem> exceptSelectedContactList = new ArrayList<ContactItem>(exceptSelectedContactsSet);
            if (exceptSelectedContactList.size() > 0) {
                Collections.sort(exceptSelectedContactList, fragment.new PinyinComparator());
                finalContactitem.addAll(exceptSelectedContactList);
            }
            // This uses the same condition as the group 0 skip above: sub-groups go to addSubGroup
            // only when their contacts were not merged into the list.
            if (!isIncludingSubGroup && webGroupList.size() > 0)
                fragment.addSubGroup(finalContactitem);
            // The list is posted rather than applied directly, because this runs off the UI
            // thread.
            fragment.syncHandler.sendMessage(fragment.syncHandler.obtainMessage(6, finalContactitem));
        }
    }
}
