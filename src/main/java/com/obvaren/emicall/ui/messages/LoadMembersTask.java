/*
 * Fills the display activity's members list from the meeting's comma-separated uid field. Each
 * account is resolved to a local contact, or to a placeholder named by the raw account when no
 * contact is found. The list is then sorted, the contact cached for description is put in front,
 * and message 0 is sent to the activity's handler. Enterprise conference accounts carry their own
 * four-character head, other enterprise accounts use the activity's epId, and ordinary users are
 * looked up by account alone. The account equal to description is skipped in all three loops.
 */
package com.obvaren.emicall.ui.messages;

import android.text.TextUtils;

import com.obvaren.emicall.cache.contact.ContactCache;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.models.LocalContactDBHelper;
import com.obvaren.emicall.utils.CommonUtils;
import com.obvaren.emicall.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

final class LoadMembersTask implements Runnable {
	final MessageDisplayActivity displayActivity;

	LoadMembersTask(MessageDisplayActivity messagedisplayactivity) {
		super();
		displayActivity = messagedisplayactivity;
	}

	public final void run() {
		// Without a meeting or uid nothing is parsed, and the handler is not signalled.
		if ((displayActivity.meeting != null) && (displayActivity.meeting.getUid() != null)) {
			ArrayList lst;
			if(displayActivity.isSuper){//企业号
				lst = CommonUtils.parseCommaList(displayActivity.meeting.getUid());
				if (CommonUtils.isConferenceMsg(displayActivity.groupType)) {
					Iterator iter3 = lst.iterator();
					while (iter3.hasNext()) {
						String account = (String) iter3.next();
						if (!account.equals(displayActivity.description)) {
							ContactItem contactItem = null;
							// The first four characters are the head and the rest is the number;
							// for example "A1B2C3" gives head "A1B2" and number "C3". An account
							// shorter than four characters makes substring throw
							// StringIndexOutOfBoundsException.
							String n_esnhead = account.substring(0, 4);
							String number = account.substring(4);
							contactItem = LocalContactDBHelper.getInstance().getContactByAccount(n_esnhead, number);
							// Unknown accounts still appear in the list, as a placeholder whose
							// display name is the raw account.
							if (contactItem == null) {
								contactItem = new ContactItem();
								contactItem.n_esnhead = n_esnhead;
								contactItem.number = number;
								contactItem.displayname = account;
								displayActivity.members.add(contactItem);
							}
							else{
								displayActivity.members.add(contactItem);
							}
						}
					}
				}else {
					Iterator iter3 = lst.iterator();
					while (iter3.hasNext()) {
						String account = (String) iter3.next();
						if (!account.equals(displayActivity.description)) {
							ContactItem contactItem = null;
							// Here the head comes from the activity's epId, not from the account
							// string.
							contactItem = LocalContactDBHelper.getInstance().getContactByAccount(displayActivity.epId, account);
							if (contactItem == null) {
								contactItem = new ContactItem();
								contactItem.n_esnhead = displayActivity.epId;
								contactItem.number = account;
								contactItem.displayname = account;
							  displayActivity.members.add(contactItem);
							}else{
								displayActivity.members.add(contactItem);
							}
						}
					}
				}
			}else{//普通用户
				lst = CommonUtils.parseCommaList(displayActivity.meeting.getUid());
				Iterator iter3 = lst.iterator();
				while (iter3.hasNext()) {
					String account = (String) iter3.next();
					if (!account.equals(displayActivity.description)) {
						ContactItem contactItem = null;
						// Ordinary users are looked up by account only, so their placeholders
						// carry no head.
						contactItem = LocalContactDBHelper.getInstance().getContactByAccount(account);
						if (contactItem == null) {
							contactItem = new ContactItem();
							contactItem.number = account;
							contactItem.displayname = account;
						  displayActivity.members.add(contactItem);
						}else{
							displayActivity.members.add(contactItem);
						}
					}
				}
			}
			
			
			Logger.info("MessageDisplayActivity", "loadMembers()...,"+ ", uid:" + displayActivity.meeting.getUid() + ", lst.size:" + lst.size()
					+ ", contactLst:" + displayActivity.members.size());

			// 排序
			Collections.sort(displayActivity.members, new ContactPinyinComparator(this));

			// A description that is empty or contains "web" adds nothing at the head, and neither
			// does a description with no cache entry.
			if (!TextUtils.isEmpty(displayActivity.description) && !displayActivity.description.contains("web")) {
				ContactItem creator = ContactCache.getInstance().getContactByKey(displayActivity.description);
					if (creator != null)
								displayActivity.members.add(0, creator);
			}
			// Message 0 is sent only after sorting and the head insert, so the handler sees the
			// final order.
			displayActivity.handler.sendEmptyMessage(0);
		}
	}
}
