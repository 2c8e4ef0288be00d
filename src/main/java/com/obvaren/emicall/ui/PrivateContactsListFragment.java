/*
 * Lists the locally stored selectable contacts inside ChooseContactsActivity, marking each
 * local-contact entry as checked when the host activity already holds it. onCreate captures the
 * host activity. onCreateView wraps the shared contactList in an adapter and loads data once if
 * the list is empty. refreshCombineContact reloads the list from LocalContactDBHelper,
 * unSelectContact clears one entry's check by phone number, and the scroll callbacks switch the
 * adapter's checkable flag while the list moves.
 */
package com.obvaren.emicall.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.obvaren.emicall.R;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.models.LocalContactDBHelper;
import com.obvaren.emicall.ui.adapters.ContactsAdapter;
import com.obvaren.emicall.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人通讯录
 */
public class PrivateContactsListFragment extends Fragment implements OnScrollListener {

	public static final String TAG = "PrivateContactsListFragment";

	/**
	 * Passed to the adapter's setMode in onCreateView and never changed by the fragment.
	 */
	private int contactType = 3;
	private ListView lvContactList;
	private View view;
	ContactsAdapter combineContactAdapter;
	/**
	 * Owned here and handed to the adapter, so it is refilled in place rather than replaced; the
	 * adapter shows changes only after notifyDataSetChanged.
	 */
	ArrayList<ContactItem> contactList = new ArrayList<ContactItem>();

	private OnItemClickListener combineListItemClickListener = new ContactItemClickListener(this);
	/**
	 * Set by onScroll once the last row is visible and cleared when scrolling goes idle; while it
	 * is set, a fling or touch scroll leaves the adapter's checkable flag unchanged.
	 */
	private boolean isLastRow = false;

	ChooseContactsActivity parentActivity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast throws ClassCastException if the fragment is attached to any other activity;
		// refreshCombineContact relies on this reference for containsId.
		parentActivity = (ChooseContactsActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The last two arguments ensure LayoutParams are inflated
		// properly.
		view = inflater.inflate(R.layout.layout_contacts_list, container, false);
		combineContactAdapter = new ContactsAdapter(getActivity(), contactList);
		combineContactAdapter.setMode(contactType);

		lvContactList = (ListView) view.findViewById(R.id.lv_group_contact);

		lvContactList.setAdapter(combineContactAdapter);
		lvContactList.setOnScrollListener(this);
		lvContactList.setOnItemClickListener(combineListItemClickListener);

		// Loads only when the list is empty, so a recreated view with items still in contactList
		// reuses them and their check states.
		if (contactList.size() == 0)
			refreshCombineContact();
		return view;
	}

	public void refreshCombineContact() {
		Logger.info(TAG, "Refresh Private Contacts!");
		List<ContactItem> contactItems = LocalContactDBHelper.getInstance().getLocalSelectContactList();
		for (ContactItem item : contactItems) {
			// Only local-contact items have their check state synced with the host activity; other
			// items keep whatever isChecked the helper returned.
			if (item.isFromLocalContacts) {// 个人，判断是否选中

				if (parentActivity.containsId(item)) {// 个人的，判断是否已经选中
					item.isChecked = true;
				} else {
					item.isChecked = false;
				}
			}
		}
		contactList.clear();
		contactList.addAll(contactItems);
		// The list returned by the helper is emptied once its items have been copied.
		contactItems.clear();
		combineContactAdapter.notifyDataSetChanged();
	}

	@Override
	public void onResume() {
		Logger.info(TAG, "On resume");
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Logger.info(TAG, "On onDestroy");
		view = null;
		combineContactAdapter = null;
		lvContactList.setAdapter(null);
		lvContactList.setBackgroundResource(0);
		lvContactList = null;
		// contactList becomes null here, so refreshCombineContact, unSelectContact and
		// getContactByPhone must not run after onDestroy.
		if (contactList != null) {
			contactList.clear();
			contactList = null;
		}
	}

	public void unSelectContact(String id) {
		Logger.info(TAG, "unSelectContact " + id);
		// A missing match leaves every item untouched and skips the redraw.
		ContactItem item = getContactByPhone(id);
		if (item != null) {
			item.isChecked = false;
			combineContactAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Returns the first item whose number, mobile or telephone equals id exactly, or whose
	 * office_phone equals id once all hyphens are removed; for example, office_phone 010-1234
	 * matches id 0101234. A null entry stops the search and returns null. id must be non-null
	 * because equals is called on it.
	 */
	public ContactItem getContactByPhone(String id) {
		for (ContactItem item : contactList) {
			if (item == null) {
				break;
			}
			if (!TextUtils.isEmpty(item.number) && id.equals(item.number)) {
				return item;
			}
			if (!TextUtils.isEmpty(item.mobile) && id.equals(item.mobile)) {
				return item;
			}
			if (!TextUtils.isEmpty(item.telephone) && id.equals(item.telephone)) {
				return item;
			}
			String phone = item.office_phone;
			if (!TextUtils.isEmpty(phone) && id.equals(phone.replaceAll("-", ""))) {
				return item;
			}
		}
		return null;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// 最后一个可见项的位置等于列表总数时，说明已滑到最后一行
		if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0) {
			isLastRow = true;
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		// 当不滚动时
		case OnScrollListener.SCROLL_STATE_IDLE:
			// Idle always turns checkable off and redraws, whether or not the last row was
			// reached.
			combineContactAdapter.setCheckable(false);
			combineContactAdapter.notifyDataSetChanged();

			break;
		// 当速度滚动时
		case OnScrollListener.SCROLL_STATE_FLING:
			if (!isLastRow) {
				combineContactAdapter.setCheckable(true);
			}
			break;
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			if (!isLastRow) {
				combineContactAdapter.setCheckable(true);
			}
			break;
		}
		// 滚动结束并且到了最后一行，重置标记
		if (isLastRow && scrollState == OnScrollListener.SCROLL_STATE_IDLE) {

			isLastRow = false;
		}
	}

}
