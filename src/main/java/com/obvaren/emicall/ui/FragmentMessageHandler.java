/*
 * Runs the contacts fragment's refresh steps for numbered messages, reading and writing the
 * fragment's lists, flags and adapters directly. It overrides dispatchMessage, so the Handler's
 * callback and handleMessage paths are bypassed, and unknown codes are ignored.
 */
package com.obvaren.emicall.ui;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.obvaren.emicall.R;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.utils.Logger;

import java.util.ArrayList;

final class FragmentMessageHandler extends Handler {
	final ContactsFragment fragment;
	
	FragmentMessageHandler(ContactsFragment fragment){
		this.fragment = fragment;
	}
	@Override
	public final void dispatchMessage(Message msg) {
		switch (msg.what) {
		case 5:
			// While searching, the adapters show search results, so refreshes are skipped; callers
			// that need one clear isSearching first.
			if (!fragment.isSearching) {
				Logger.info("ContactsFragment", "Sync Message -> notifyDataSetChanged");
				if (fragment.contactType == 0) {
					Logger.info("ContactsFragment", "Refresh Company Contacts");
					fragment.needRefreshCompany = true;
					fragment.refreshCompanyContact();
				} else {
					Logger.info("ContactsFragment", "Refresh Private Contacts");
					fragment.refreshPrivateContact();
				}
			}
			
			break;			
		case 6: {
			Logger.info("ContactsFragment", "MESSAGE_TO_SYNC_COMPANY");
			@SuppressWarnings("unchecked")
			ArrayList<ContactItem> list = (ArrayList<ContactItem>) msg.obj;
			// msg.obj carries the newly loaded company list. A null list keeps the old entries but
			// still clears refreshCompanyFlag and updates the title.
			if (list != null) {
				Logger.info("ContactsFragment", "MESSAGE_TO_SYNC_COMPANY  list != null " + list.size());
				fragment.companyList.clear();
				fragment.companyList.addAll(list);
			}
			fragment.refreshCompanyFlag = false;
			if (!fragment.isSearching) {
				fragment.companyContactAdapter.notifyDataSetChanged();
			}
			fragment.setTitle();
			// The letter index is only shown for the root groups
			if (fragment.currentGroup.equals(String.valueOf(0)) || fragment.currentGroup.equals(String.valueOf(-1))) {
				fragment.fastSearch(fragment.companyList);
				fragment.showLetterView(true);
			} else {
				fragment.showLetterView(false);
			}
		}
			break;			

		case 7:
			if (!fragment.isSearching && fragment.contactType == 1) {
				fragment.refreshPrivateContact();
			}
			break;
		case 8:
			// Message 8 carries a set of online user ids. Matching non-group rows are marked
			// online, and rows not in the set keep their previous flag.
			if (msg.obj instanceof java.util.Set) {
				for (ContactItem item : fragment.companyList) {
					if (!item.isGroup && ((java.util.Set<?>) msg.obj).contains(item.n_uid)) {
						item.isOnLine = true;
					}
				}
			}
			if (!fragment.isSearching) {
				fragment.companyContactAdapter.notifyDataSetChanged();
			}
			break;

		case 100:
			Logger.info("ContactsFragment", "Refresh UI!");

			// The group adapter may not exist yet; in that case only the log line is written.
			if (fragment.mGroupAdapter != null) {
				fragment.mGroupAdapter.setItems(fragment.allGroups);
				fragment.mGroupAdapter.notifyDataSetChanged();
			}
			break;
		case 200:
			Toast.makeText(fragment.app, fragment.getResources().getString(R.string.loading_contacts), Toast.LENGTH_SHORT).show();
			break;
		case 300:
			fragment.initTree();
			break;
		}
	}
};
