/*
 * Builds a lazily loaded, checkable tree of groups and contacts for the ChooseContactsActivity
 * host and shows it as a flat ListView. allsCache holds every node created so far, while alls
 * holds only the visible rows in display order. The adapter draws its own copy, treeData, which
 * syncHandler refreshes from alls on each MESSAGE_TO_SYNC. Groups are filled by
 * insertContactToGroup, which runs addTreeNode on a worker thread to read members from DBHelper
 * and WebContactInfo and subgroups from WebGroupInfo, then expands rows on the UI thread. Row
 * clicks and checkboxes go through OnContactItemCheck, which loads whole subtrees when needed,
 * sets checked state down and up the tree and updates the activity's selected list.
 */
package com.obvaren.emicall.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvaren.emicall.EmiCallApplication;
import com.obvaren.emicall.R;
import com.obvaren.emicall.account.WebUrlManager;
import com.obvaren.emicall.cache.ImageLoader;
import com.obvaren.emicall.db.DBHelper;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.models.WebContactInfo;
import com.obvaren.emicall.models.WebGroup;
import com.obvaren.emicall.models.WebGroupInfo;
import com.obvaren.emicall.utils.Common;
import com.obvaren.emicall.utils.Log;
import com.obvaren.emicall.utils.PreferencesProviderWrapper;
import com.obvaren.emicall.web.WebURlUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CompanyContactsListFragment extends Fragment implements
		AdapterView.OnItemClickListener {

	private static final String TAG = "CompanyContactsListFragment";
	/**
	 * The message codes that syncHandler handles. MESSAGE_TO_SYNC copies alls into the adapter and
	 * redraws, and MESSAGE_TO_TOAST shows the loading-contacts notice.
	 */
	public static final int MESSAGE_TO_SYNC = 100;
	public static final int MESSAGE_TO_TOAST = 200;

	private static final int OUTSIDER_GROUP_ID = -1;
	/**
	 * Id of the synthetic no-department group placed under the root. When addTreeNode is given a
	 * node with this id, it fills the node with the ungrouped contacts.
	 */
	private static final int UNSORT_DEPARTMENT_ID = 999999999;
	/**
	 * Id of the root node. It is used as the eid of no-department rows, and it is added to
	 * parentGroups so that the root opens during the initial load.
	 */
	private static final int COMPANY_GROUP_ID = 0;

	/**
	 * The visible rows in display order. onItemClick and ExpandOrCollapse use indices into this
	 * list as ListView positions, so these only line up with the screen after the next
	 * MESSAGE_TO_SYNC.
	 */
	private List<ContactItem> alls = new ArrayList<ContactItem>();
	/**
	 * Every node created so far, in creation order, whether or not it is visible. It is searched
	 * by unSelectContact and getContactByPhone and rebuilt into alls by setExpandLevel.
	 */
	private List<ContactItem> allsCache = new ArrayList<ContactItem>();

	private EmiCallApplication app;
	private TreeAdapter mAdapter;
	private View view;
	private boolean initFinish = false;
	private ListView lv;
	private ChooseContactsActivity activity;

	/**
	 * Ids of contacts that getView marks with the loading status icon. The set is taken from the
	 * activity in onCreate.
	 */
	private Set<String> onLineIds = new HashSet<String>();
	/**
	 * Set while a background load is running. While it is set, a second load request is dropped
	 * and group clicks only show a toast.
	 */
	private boolean insertContactFlag = false;
	/**
	 * Set for the duration of ExpandOrCollapse. A call that arrives while it is set only shows the
	 * loading toast.
	 */
	private boolean expandCollapseFlag = false;
	/**
	 * Set in onDestroy and polled inside the addTreeNode loops, so a load on the worker thread
	 * stops early once the fragment is destroyed. It is volatile because that thread reads it.
	 */
	private volatile boolean isExit = false;
	private boolean onlyDisplayLocalContacts = false;

	/**
	 * When onlyDisplayLocalContacts is on, addTreeNode compares each subgroup's n_esnhead against
	 * this value.
	 */
	private String esnLocal;

	private int inviteType;
	private int groupMode;
	private String currentGroup;
	private ContactItem rootItem;
	/**
	 * Pixel width available for a row's name and count text. It is recomputed from the screen
	 * width in every onCreate and, being static, is shared by all instances.
	 */
	private static int MAX_LENTH = 280;
	/**
	 * Used only to measure the width of the count text in getView.
	 */
	private Paint paint;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate ");

		app = (EmiCallApplication) getActivity().getApplication();
		// This cast requires the fragment to be hosted by ChooseContactsActivity. Any other host
		// throws ClassCastException here.
		activity = (ChooseContactsActivity) getActivity();
		inviteType = activity.getInviteType();
		esnLocal = activity.getEsnLocal();
		onlyDisplayLocalContacts = activity.getOnlyDisplayLocalContacts();
		groupMode = activity.getGroupMode();

		onLineIds = activity.getOnLineIds();

		// Worked example: on a 1080 px wide screen where dip2px returns 360, the result is 1080 -
		// 360 - 50 = 670.
		MAX_LENTH = app.getResources().getDisplayMetrics().widthPixels
				- Common.dip2px(app, 120.0F) - 50;
		paint = new Paint();
		// This must be created here, before onCreateView, because initTree and addTreeNode read
		// the IS_SUPER_IP preference through it.
		prefProviderWrapper = new PreferencesProviderWrapper(getActivity());

		isExit = false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.layout_contacts_tree, container, false);
		Log.i(TAG, "onCreateView ");
		lv = (ListView) view.findViewById(R.id.lv_group);
		lv.setOnItemClickListener(this);
		// initTree requires lv, so it must come after the ListView lookup. It creates the root row
		// and starts the first background load.
		initTree();
		refreshTree();
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.i(TAG, "On Start");
	}

	@Override
	public void onResume() {
		super.onResume();
		
		Log.i(TAG, "On Resume");
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "On onDestroy");
		// Removing pending messages stops a queued sync from redrawing after teardown.
		if (syncHandler != null) {
			syncHandler.removeCallbacksAndMessages(null);
		}
		// This tells a worker thread still inside addTreeNode to stop at its next check.
		isExit = true;
		view = null;
		lv.setBackgroundResource(0);
		lv.setAdapter(null);
		rootItem = null;
		lv.setBackgroundResource(0);
		lv = null;
		paint = null;
	}

	/**
	 * The no-argument Handler is bound to the looper of the thread that constructs the fragment.
	 * Because dispatchMessage is overridden, every message is handled here by its what code.
	 */
	private Handler syncHandler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_TO_SYNC: {
				Log.i(TAG, "Refresh UI!");
				if (mAdapter != null) {
					// The adapter gets a copy of alls, so changes made to alls between syncs stay
					// off screen until the next sync.
					mAdapter.setTreeData(alls);
					mAdapter.notifyDataSetChanged();
				}

			}
				break;

			case MESSAGE_TO_TOAST:
				Toast.makeText(
						app,
						getResources().getString(R.string.loading_contacts),
						Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	/**
	 * Returns the number of rows from fetchUnGroupContacts, closing the cursor. It gives 0 when
	 * the cursor is null.
	 */
	private int countNoDeptContacts() {
		int num = 0;
		Cursor mCursor = DBHelper.getInstance().fetchUnGroupContacts();
		if (mCursor != null) {
			num = mCursor.getCount();
			mCursor.close();
		}
		return num;
	}

	/**
	 * Like countNoDeptContacts, but for the ungrouped contacts that match uFilter. Callers pass
	 * the id of an enterprise's no-department group.
	 */
	private int countNoDeptForSpecialContacts(int uFilter) {
		int num = 0;
		Cursor mCursor = DBHelper.getInstance().fetchUnGroupForSpecialContacts(uFilter);
		if (mCursor != null) {
			num = mCursor.getCount();
			mCursor.close();
		}
		return num;
	}

	/**
	 * Loads the direct children of one group node and attaches them to node and to allsCache. The
	 * order is top members by oid, then other members by pinyin, then subgroups, then any
	 * no-department rows. It calls itself on subgroups that lie on the parentGroups path, or on
	 * every subgroup when IS_SUPER_IP is set. It runs on the loader thread from
	 * insertContactToGroup and on the calling thread from addGroupTreeNode. It returns node
	 * untouched when the activity is gone or group membership rules exclude the node, and returns
	 * part-filled when isExit turns true.
	 */
	private ContactItem addTreeNode(ContactItem node) {

		if(getActivity() == null){
			return node;
		}
		
		// When Common.isVersionSzdj is true, only groups that WebGroupInfo reports through
		// isInMyGroup are filled. Other groups stay empty.
		if(Common.isVersionSzdj(app)){
			if(!WebGroupInfo.getInstance().isInMyGroup(node.n_esnhead, node.n_uid)){
				return node;
			}
		}
		
		// Non-admin users with contacts type 1 get the same isInMyGroup restriction.
		if(!WebURlUtil.getInstance().isAdminRole() && app.getContactsType() ==1 ){
		    if(!WebGroupInfo.getInstance().isInMyGroup(node.n_esnhead, node.n_uid))
		    	return node;	
		}
		
		// contactList collects the final ordered children. subContactsList holds ordinary members
		// for sorting. topPerson maps an oid to a uid for members that carry an oid.
		ArrayList<ContactItem> contactList = new ArrayList<ContactItem>();
		ArrayList<ContactItem> subContactsList = new ArrayList<ContactItem>();
		HashMap<Integer, String> topPerson = new HashMap<Integer, String>();

		Cursor contactCursor = DBHelper.getInstance().fetchContactByGroup(
				String.valueOf(node.n_uid));
		if (contactCursor != null) {
			if (contactCursor.moveToFirst()) {
				do {
					if (isExit) {
						contactCursor.close();
						return node;
					}
					// A row with a non-empty oid is a top member, ordered by its numeric oid.
					// Other rows are ordinary members. A repeated uid is skipped, and a repeated
					// oid replaces the earlier uid. Integer.valueOf throws on an oid that is not
					// numeric.
					String oid = contactCursor.getString(contactCursor.getColumnIndex("oid"));
					// The uid column is looked up as "UID" first and then as "uid".
					int indexUID = contactCursor.getColumnIndex("UID");
					if(indexUID == -1){
						indexUID = contactCursor.getColumnIndex("uid");
					}
					String uid = contactCursor.getString(indexUID);
					
					if (!TextUtils.isEmpty(oid)) {
						if (!topPerson.containsValue(uid)) {
							topPerson.put(Integer.valueOf(oid), uid);
						}
						Log.i(TAG, "Uid:" + uid + ",oid:" + oid);

					} else {
						ContactItem item = WebContactInfo.getInstance().getContactById(
								Integer.parseInt(uid));
						if (item != null) {
							// Each tree row gets its own copy, so the setParent and layoutLevel
							// changes below leave the WebContactInfo object as it was.
							ContactItem newItem = copyItem(item);
							// Ordinary members without a mobile number are left out unless
							// inviteType is 100 or 400.
							if (inviteType == 100
									|| inviteType == 400
									|| !TextUtils.isEmpty(item.mobile)) {
								newItem.isTopUser = false;
								newItem.isOnLine = false;
								newItem.eid = String.valueOf(node.n_uid);
								newItem.setParent(node);
								newItem.layoutLevel = node.layoutLevel + 1;
								subContactsList.add(newItem);

								if (isExit) {
									contactCursor.close();
									return node;
								}
							}
						}
					}
				} while (contactCursor.moveToNext());
			}
			contactCursor.close();
		}

		Set<Integer> keySet = topPerson.keySet();
		Integer[] keytoarray = keySet.toArray(new Integer[keySet.size()]);
		// Sorting the keys puts top members in ascending oid order. Example: rows (uid 7, oid 2)
		// and (uid 5, oid 1) give keys [1, 2], so uid 5 comes before uid 7.
		Arrays.sort(keytoarray);

		for (int i = 0; i < keytoarray.length; i++) {
			if (isExit) {
				return node;
			}
			ContactItem contactItem = WebContactInfo.getInstance().getContactById(
					Integer.parseInt(topPerson.get(keytoarray[i])));
			if (contactItem == null) {
				Log.i(TAG,
						"null contact:" + topPerson.get(keytoarray[i]));
			} else
			{
				// Top members have a stricter rule than ordinary ones: without a mobile number
				// they are kept only when inviteType is 100.
				if(inviteType == 100 || !TextUtils.isEmpty(contactItem.mobile))
				{
					ContactItem newItem = copyItem(contactItem);
					newItem.isTopUser = true;
					newItem.isOnLine = false;
					newItem.eid = String.valueOf(node.n_uid);
					newItem.setParent(node);
					newItem.layoutLevel = node.layoutLevel + 1;
					contactList.add(newItem); 
				}
			}
		}

		if (subContactsList.size() > 0) {
			// Ordinary members are sorted by lowercased pinyin and placed after the top members.
			Collections.sort(subContactsList, new MyComparator());
			contactList.addAll(subContactsList);
			subContactsList.clear();
		}

		List<WebGroup> webGroupList = WebGroupInfo.getInstance()
				.findSortedSubGroup(node.n_uid);
		for (WebGroup child : webGroupList) {
			if (isExit) {
				return node;
			}

			// When the super filter is on, subgroups whose Description is "sub" are skipped,
			// except the one named after the current enterprise.
			if (child.Description != null && child.Description.equals("sub")) {
				if (!child.Name.equals(app.getEnterpriseName())
						&& filter) {
					continue;
				}
			}

			ContactItem item = new ContactItem();
			item.isGroup = true;
			item.isInMeeting = false;
			item.displayname = child.Name;
			item.n_uid = child.n_gid;
			item.eid = child.PID;
			// For group rows, other_phone holds the member count as a decimal string. getView,
			// checkWholeGroup and OnContactItemCheck parse it with Integer.parseInt.
			item.other_phone = "" + child.getCount();
			item.shortName = child.Description;
			item.n_esnhead = child.n_esnhead;
			item.setParent(node);
			item.layoutLevel = node.layoutLevel + 1;

			String s = child.PID;
			// A subgroup with a null n_esnhead passes this local-only filter.
			if (onlyDisplayLocalContacts) {
				if (item.n_esnhead != null && !item.n_esnhead.equals(esnLocal)) {
					continue;
				}
			}

			// Subgroups on the path to the user's own group are loaded at once, as are all
			// subgroups when IS_SUPER_IP is set. Any other subgroup is added empty and is loaded
			// when it is first clicked.
			if (parentGroups.contains("" + item.n_uid)) {
				contactList.add(addTreeNode(item));
			}else{
				if(prefProviderWrapper.getBoolean("IS_SUPER_IP", false)){
					contactList.add(addTreeNode(item));
				}else{
					contactList.add(item);
				}
			}
		}

		// A node marked "sub" gets its own no-department child, and that child's count is added to
		// the node's count. Example: if the stored index for the node's n_esnhead is 3, the id is
		// 39999. With 4 matching contacts and a node count of "20", the node shows 24 and the
		// child shows 4.
		if (node.shortName != null && node.shortName.equals("sub")) {
			if (node.n_esnhead != null) {
				// The "no department" group of an enterprise has the id <enterprise index> * 10000 + 9999
				ContactItem noDeptItem = new ContactItem();
				noDeptItem.other_phone = ""
						+ countNoDeptForSpecialContacts(prefProviderWrapper.getInt(node.n_esnhead, 0)
								* 10000
								+ 9999);
				node.other_phone = ""
						+ (countNoDeptForSpecialContacts(prefProviderWrapper.getInt(node.n_esnhead, 0)
								* 10000
								+ 9999) + Integer
								.valueOf(node.other_phone).intValue());
				noDeptItem.displayname = app
								.getResources()
								.getString(R.string.no_department_group);
				noDeptItem.isGroup = true;
				noDeptItem.isInMeeting = false;
				noDeptItem.n_uid = prefProviderWrapper.getInt(node.n_esnhead, 0)
						* 10000
						+ 9999;
				noDeptItem.eid = String.valueOf(COMPANY_GROUP_ID);
				noDeptItem.parent = node;
				noDeptItem.layoutLevel = node.layoutLevel + 1;
				contactList.add(noDeptItem);
			}
		}

		// At the root, the handling depends on whether subgroups exist. If they do, ungrouped
		// contacts are gathered under a no-department child, which is omitted when IS_SUPER_IP is
		// set. If there are no subgroups, the ungrouped contacts are listed directly under the
		// root, leaving out any uid already taken as a top member.
		if (node.n_uid == 0) {
			if (isExit) {
				return node;
			}

			if (webGroupList.size() > 0) {
				int noDeptNum = countNoDeptContacts();
				if (noDeptNum > 0) {
					ContactItem noDeptItem = new ContactItem();
					noDeptItem.displayname = app.getResources().getString(
							R.string.no_department_group);
					noDeptItem.isGroup = true;
					noDeptItem.isInMeeting = false;
					noDeptItem.n_uid = UNSORT_DEPARTMENT_ID;
					noDeptItem.eid = String.valueOf(COMPANY_GROUP_ID);
					noDeptItem.other_phone = "" + noDeptNum;
					// This item is attached to rootItem rather than node. That only works because
					// this branch runs when node.n_uid is 0, which is the root.
					noDeptItem.parent = rootItem;
					noDeptItem.layoutLevel = rootItem.layoutLevel + 1;
					
					if(!prefProviderWrapper.getBoolean("IS_SUPER_IP", false)){
						contactList.add(noDeptItem);
					}
				}
			} else {
				Cursor c = DBHelper.getInstance().fetchUnGroupContacts();
				if (c != null) {
					if (c.moveToFirst()) {
						ContactItem item;
						do {
							item = DBHelper.getInstance()
									.readContactItem(c);

							item.isTopUser = false;
							item.isOnLine = false;
							item.eid = String.valueOf(node.n_uid);
							item.setParent(node);
							item.layoutLevel = node.layoutLevel + 1;

							if (!topPerson.containsValue(String
									.valueOf(item.n_uid))) {
								subContactsList.add(item);
							}
						} while (c.moveToNext());
					}
					c.close();
				}
			}
		}

		// This branch fills the no-department node itself when it is opened: every ungrouped
		// contact becomes its child.
		if (node.n_uid == UNSORT_DEPARTMENT_ID) {
			if (isExit) {
				return node;
			}

			Cursor c = DBHelper.getInstance().fetchUnGroupContacts();
			if (c != null) {
				if (c.moveToFirst()) {
					ContactItem item;
					do {
						item = DBHelper.getInstance().readContactItem(c);

						item.isTopUser = false;
						item.isOnLine = false;
						item.eid = String.valueOf(node.n_uid);
						item.setParent(node);
						item.layoutLevel = node.layoutLevel + 1;
						subContactsList.add(item);
					} while (c.moveToNext());
				}
				c.close();
			}
		}

		// Sort the subContactList
		if (subContactsList.size() > 0) {
			Collections.sort(subContactsList, new MyComparator());
			contactList.addAll(subContactsList);
		}

		// If an item equal to this one, by ContactItem.equals, is already in allsCache, a fresh
		// copy is attached instead of the item itself.
		for (ContactItem item : contactList) {

			if (isExit) {
				return node;
			}
			if (allsCache.contains(item)) {
				ContactItem newItem = copyItem(item);
				allsCache.add(newItem);
				node.addChild(newItem);
			} else {
				allsCache.add(item);
				node.addChild(item);
			}
		}

		contactList.clear();
		subContactsList.clear();
		topPerson.clear();
		webGroupList.clear();
		keySet.clear();

		return node;
	}

	/**
	 * Orders items by lowercased pinyin, ascending. Every item it sorts must have a non-null
	 * pinyin.
	 */
	private class MyComparator implements Comparator<ContactItem> {
		@Override
		public int compare(ContactItem s1, ContactItem s2) {
			return s1.pinyin.toLowerCase().compareTo(
					s2.pinyin.toLowerCase());
		}
	}

	/**
	 * Resets both lists, attaches a new adapter and builds the root row. The root is named from
	 * the super_name preference when IS_SUPER_IP is set, and otherwise from the enterprise name.
	 * Its count is the size of WebContactInfo. It then starts the initial load with isInit set. lv
	 * must already exist.
	 */
	private void initTree() {
		Log.i(TAG, "initTree start!");

		allsCache.clear();
		alls.clear();

		mAdapter = new TreeAdapter(getActivity());
		lv.setAdapter(mAdapter);

		ContactItem account = null;
		if (app.getCurrentSipProfile() != null) {
			account = WebURlUtil.getInstance().getAccountItem();
		}

		// currentGroup defaults to "0" when there is no SIP profile or account. Its first
		// comma-separated id later chooses which department opens at start.
		currentGroup = getMyGroup(account);

		rootItem = new ContactItem();
		if(prefProviderWrapper.getBoolean("IS_SUPER_IP", false)){
			rootItem.displayname = prefProviderWrapper.getPreferenceStringValue("super_name");
		}else{
			rootItem.displayname = app.getEnterpriseName();
		}
		
		rootItem.isGroup = true;
		rootItem.n_uid = 0;
		rootItem.layoutLevel = 0;
		rootItem.eid = "";

		if (onlyDisplayLocalContacts) {
			rootItem.other_phone = "" + WebContactInfo.getInstance().getSize();
		} else {
			rootItem.other_phone = "" + WebContactInfo.getInstance().getSize();
		}
		allsCache.add(rootItem);
		alls.add(rootItem);

		Log.i(TAG, "current group " + currentGroup);
		refreshTree();

		Log.i(TAG, "init Tree end!");

		// With isInit true, position is never read, so 0 is only a placeholder.
		insertContactToGroup(rootItem, true, 0);
	}

	/**
	 * Ids, as strings, of the ancestor groups of the user's group, with "0" added for the root
	 * when the list is not empty. It stays null until the first load thread builds it, and that
	 * happens before that thread's first addTreeNode call.
	 */
	List<String> parentGroups;

	/**
	 * Marks n expanded and appends its children to the end of alls. It recurses into children that
	 * are on the parentGroups path, giving depth-first order. Appending at the end only gives the
	 * right positions when n's subtree belongs last, as with the lone root row during the initial
	 * load.
	 */
	public void expandCurrentDept(ContactItem n) {
		if (n == null || n.isLeaf() || n.isExpanded() || !n.isGroup) {
			return;
		}

		n.setExpanded(true);

		for (ContactItem child : n.getChildren()) {
			child.setExpanded(false);
			alls.add(child);
			if (parentGroups.contains("" + child.n_uid)) {
				expandCurrentDept(child);
			}
		}
	}

	/**
	 * Picks an id from the comma-separated n_groups list. It takes the first id, or the second
	 * when the first is "0" and there is a second. If (id - 999) % 1000 is 0, the whole list is
	 * returned instead. Examples: "0,1234" gives "1234"; "1999,25" gives "1999,25" because (1999 -
	 * 999) % 1000 = 0. A non-numeric id makes Integer.valueOf throw.
	 */
	private String getMyGroup(ContactItem item) {
		String myGroup = "0";
		if (item != null && !TextUtils.isEmpty(item.n_groups)) {
			String[] groups = item.n_groups.split(",");

			myGroup = groups[0];
			if (groups.length > 1 && groups[0].equals("0")) {
				myGroup = groups[1];
			}

			if ((Integer.valueOf(myGroup).intValue() - 999)
					% 1000 == 0) {
				myGroup = item.n_groups;
			}
		}
		return myGroup;
	}

	/**
	 * Returns a new item carrying only the fields listed below, with isFromSearch forced to true.
	 * Fields not listed, such as telephone, office_phone and other_phone, are not carried over.
	 */
	private ContactItem copyItem(ContactItem temp) {
		ContactItem newContactItem = new ContactItem();

		newContactItem.number = temp.number;
		newContactItem.mobile = temp.mobile;
		newContactItem.isFromLocalContacts = temp.isFromLocalContacts;
		newContactItem.isChecked = temp.isChecked;
		newContactItem.n_uid = temp.n_uid;
		newContactItem.eid = temp.eid ;
		newContactItem.n_esnhead = temp.n_esnhead;
		newContactItem.shortName = temp.shortName;
		newContactItem.pinyin = temp.pinyin;
		newContactItem.pinYinToNum = temp.pinYinToNum;
		newContactItem.displayname = temp.displayname;
		newContactItem.duty = temp.duty;
		newContactItem.hasImage = temp.hasImage;
		newContactItem.isFromSearch = true;
		newContactItem.layoutLevel = temp.layoutLevel;
		newContactItem.parent = temp.parent;
		newContactItem.clientVersion = temp.clientVersion;
		return newContactItem;
	}

	/**
	 * Starts a worker thread that loads a group's children with addTreeNode and then updates alls
	 * on the UI thread. With isInit set, the thread first builds parentGroups and afterwards opens
	 * the path to the user's department. Otherwise it expands the row at position. It returns at
	 * once when group.isInMeeting is set, when the activity is gone, or when membership rules
	 * exclude the group.
	 */
	private void insertContactToGroup(final ContactItem group,
			final boolean isInit, final int position) {
		Log.i(TAG, "Group " + group.displayname + " is Expanded:"
				+ group.isInMeeting);

		if (group.isInMeeting || getActivity() == null) {
			return;
		}

		if(Common.isVersionSzdj(app)){
			if(!WebGroupInfo.getInstance().isInMyGroup(group.n_esnhead, group.n_uid)){
				return;
			}
		}
		
		if(!WebURlUtil.getInstance().isAdminRole() && app.getContactsType() ==1){
		    if(!WebGroupInfo.getInstance().isInMyGroup(group.n_esnhead, group.n_uid))
		    	return;	
		}
		
		// Only one load runs at a time. A request made while a load is running gets the toast and
		// is dropped, not queued.
		if (insertContactFlag) {
			Toast.makeText(app, getResources().getString(R.string.loading_contacts),
					Toast.LENGTH_SHORT).show();
			return;
		}

		Thread t = new Thread("insertContactToGroup") {
			public void run() {
				if (isExit) {
					return;
				}
				insertContactFlag = true;

				if (isInit) {
					parentGroups = new ArrayList<String>();
					for (WebGroup parent : WebGroupInfo.getInstance().getParentGroupList(
							WebUrlManager.getInstance().getContact().n_esnhead, Integer.parseInt(currentGroup.split(",")[0]))) {
						parentGroups.add(String.valueOf(parent.n_gid));
					}
					if (parentGroups.size() > 0) {
						parentGroups.add("" + COMPANY_GROUP_ID);
					}
				}
				// This call runs on the worker thread and fills group's children and allsCache
				// before the UI work below reads them.
				addTreeNode(group);
				// alls is read and copied on the UI thread, so its rows are changed there too. The
				// UI then picks up the change through the MESSAGE_TO_SYNC copy into treeData.
				activity.runOnUiThread(new Runnable() {
					public void run() {
						if (isInit) {
							if (parentGroups.size() > 0) {
								expandCurrentDept(rootItem);
							}
						} else {
							// Expanding the clicked row has to wait until this point because its
							// children did not exist when it was clicked.
							mAdapter.ExpandOrCollapse(position);
						}
						// The flag is cleared before the refresh, so later clicks can expand or
						// load again.
						insertContactFlag = false;
						refreshTree();
					}
				});
			}
		};
		t.start();

	}

	/**
	 * Returns true when the account's n_groups lists gid itself, or any group that findAllSubGroup
	 * returns for gid. It returns false when there is no SIP profile or account. The account's
	 * n_groups must be non-null.
	 */
	private boolean isGroupIncludeMe(String gid) {

		ContactItem account = null;
		if (app.getCurrentSipProfile() != null) {
			account = WebURlUtil.getInstance().getAccountItem();
		}

		if (account != null) {
			String[] groups = account.n_groups.split(",");
			for (String id : groups) {
				if (gid.equals(id)) {
					return true;
				}
			}

			List<WebGroup> myGroups = WebGroupInfo.getInstance()
					.findAllSubGroup(gid);
			for (WebGroup group : myGroups) {
				for (String id : groups) {
					if (String.valueOf(group.n_gid).equals(id)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Flips myGroup.isChecked and pushes the new state down to every loaded descendant. Checking
	 * is refused when the activity's exceedMaxNum reports that the group's count would go over the
	 * limit; the count leaves out the user. Example: a count of "12" with the user inside it
	 * passes 11. It returns false when a limit is hit part way, leaving earlier children checked.
	 * After a successful check it ticks ancestors whose children are now all checked.
	 */
	private boolean checkWholeGroup(final ContactItem myGroup) {
		int groupNumber = Integer.parseInt(myGroup.other_phone)
				- (isGroupIncludeMe(String.valueOf(myGroup.n_uid)) ? 1 : 0);
		if (myGroup.isChecked || !activity.exceedMaxNum(groupNumber)) {
			myGroup.isChecked = !myGroup.isChecked;
		} else {
			myGroup.isChecked = false;
			return false;
		}
		boolean result = true;
		List<ContactItem> childList = myGroup.getChildren();
		for (ContactItem item : childList) {

			if (item.isGroup) {
				// A child group is first set to the opposite of the parent's new state, because
				// the recursive call flips it. This leaves the child equal to its parent.
				item.isChecked = !myGroup.isChecked;
				result = checkWholeGroup(item);
				if (!result) {
					return false;
				}
			} else {
				if (myGroup.isChecked) {
					// When the selection is full, ancestor groups are unchecked, since the group
					// can no longer be fully selected.
					if (activity.isOverMaxNum()) {
						uncheckParentGroup(item);
						return false;
					}
					if (activity.addCheckedList(item)) {
						Log.i(TAG, "Checked group:" + item.displayname);
						item.isChecked = true;
					}
				} else {
					if (activity.removeFromList(item)) {
						item.isChecked = false;
					}
				}
			}

		}

		if (myGroup.isChecked) {
			checkParentGroup(myGroup);
		}

		return result;
	}

	/**
	 * Only posts MESSAGE_TO_SYNC, so it can be called from the worker thread as well as the UI
	 * thread.
	 */
	public void refreshTree() {
		syncHandler.sendEmptyMessage(MESSAGE_TO_SYNC);
	}

	/**
	 * Clears isChecked on every ancestor group up to the root. The item's own flag is not changed.
	 */
	private void uncheckParentGroup(ContactItem item) {
		ContactItem group = item.parent;
		if (group != null && group.isGroup) {
			group.isChecked = false;
			uncheckParentGroup(group);
		}
	}

	/**
	 * Marks item checked and returns true when all of its children are checked. An empty group
	 * counts as all checked, and a null or non-group item returns true without any change.
	 */
	private boolean isGroupCheck(ContactItem item) {
		boolean isAllChecked = true;
		if (item != null && item.isGroup) {
			List<ContactItem> childList = item.getChildren();
			for (ContactItem child : childList) {
				if (!child.isChecked) {
					isAllChecked = false;
					break;
				}
			}
			if (isAllChecked) {
				item.isChecked = true;
			}
		}
		return isAllChecked;
	}

	/**
	 * Climbs from item, checking each parent whose children are all checked and stopping at the
	 * first parent that is not. Rows whose number equals the current SIP profile's display_name
	 * are ignored. getView shows those rows without a checkbox unless groupMode is 7. A child with
	 * a number requires a current SIP profile.
	 */
	private void checkParentGroup(ContactItem item) {
		ContactItem group = item.parent;
		if (group != null && group.isGroup) {
			boolean isAllChecked = true;
			List<ContactItem> childList = group.getChildren();
			Log.i(TAG, "childList size " + childList.size());
			for (ContactItem child : childList) {

				if (child.number != null
						&& child.number.equals(app.getCurrentSipProfile().display_name)) {
					continue;
				} else if (!child.isChecked) {
					isAllChecked = false;
					break;
				}
			}
			if (isAllChecked) {
				group.isChecked = true;
				checkParentGroup(group);
			}
		}
	}

	/**
	 * Unchecks every node in allsCache whose number, mobile or telephone equals number, or whose
	 * office_phone equals it once dashes are removed. Example: "010-1234" matches "0101234". Their
	 * ancestors are unchecked too, and a sync is posted afterwards. number must be non-null.
	 */
	public void unSelectContact(String number) {
		for (ContactItem item : allsCache) {
			if (item != null) {
				if (!TextUtils.isEmpty(item.number) && number.equals(item.number)) {
					uncheckParentGroup(item);
					item.isChecked = false;
				} else if (!TextUtils.isEmpty(item.mobile)
						&& number.equals(item.mobile)) {
					uncheckParentGroup(item);
					item.isChecked = false;
				} else if (!TextUtils.isEmpty(item.telephone)
						&& number.equals(item.telephone)) {
					uncheckParentGroup(item);
					item.isChecked = false;
				} else {
					String num = item.office_phone;
					if (TextUtils.isEmpty(num)) {
						continue;
					}

					num = num.replaceAll("-", "");
					if (number.equals(num)) {
						uncheckParentGroup(item);
						item.isChecked = false;
					}
				}
			}
		}

		syncHandler.sendEmptyMessage(MESSAGE_TO_SYNC);
	}

	/**
	 * Returns the first node in allsCache order whose number, mobile, telephone or dash-free
	 * office_phone equals no. It returns null when nothing matches, and a null entry ends the
	 * search.
	 */
	public ContactItem getContactByPhone(String no) {
		ContactItem result = null;
		for (ContactItem item : allsCache) {
			if (item == null) {
				break;
			}

			if (!TextUtils.isEmpty(item.number) && no.equals(item.number)) {
				result = item;
				break;
			} else if (!TextUtils.isEmpty(item.mobile) && no.equals(item.mobile)) {
				result = item;
				break;
			} else if (!TextUtils.isEmpty(item.telephone)
					&& no.equals(item.telephone)) {
				result = item;
				break;
			} else {
				String num = item.office_phone;
				if (TextUtils.isEmpty(num)) {
					continue;
				}

				num = num.replaceAll("-", "");
				if (no.equals(num)) {
					result = item;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Set through setSuperFilter. addTreeNode reads it when deciding whether to skip subgroups
	 * marked "sub".
	 */
	private boolean filter = false;
	PreferencesProviderWrapper prefProviderWrapper;
	
	public void setSuperFilter(boolean b) {
		filter = b;
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

		Log.i(TAG, "TreeAdapter handle ItemClick! " + position);
		// position is read as an index into alls, not treeData.
		ContactItem contact = alls.get(position);

		if (contact.isGroup) {
			// An unloaded group starts a background load. While that load runs, the click only
			// shows a toast and the finished load expands the group itself.
			if (!contact.isExpanded()
					&& contact.getChildren().size() == 0) {
				insertContactToGroup(contact, false, position);
			}

			if (insertContactFlag) {
				syncHandler.sendEmptyMessage(MESSAGE_TO_TOAST);
			} else {
				mAdapter.ExpandOrCollapse(position);
				refreshTree();
			}
		} else {
			// A contact row toggles just like its checkbox, and the posted sync redraws it.
			mAdapter.OnContactItemCheck(contact);
     		syncHandler.sendEmptyMessage(MESSAGE_TO_SYNC);
		}
	}

	/**
	 * Draws treeData, which is a snapshot of alls. setExpandLevel and ExpandOrCollapse edit alls,
	 * so their effect only appears after refreshTree or MESSAGE_TO_SYNC.
	 */
	public class TreeAdapter extends BaseAdapter {

		private List<ContactItem> treeData = new ArrayList<ContactItem>();
		private static final int DEFAULT_INDENT = 50;
		private Context con;
		private LayoutInflater lif;

		public TreeAdapter(Context context) {
			con = context;
			lif = (LayoutInflater) con
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public void setTreeData(List<ContactItem> list) {
			treeData.clear();
			treeData.addAll(list);
		}

		/**
		 * Rebuilds alls from allsCache with the nodes whose level is at most level. Nodes above
		 * that level are marked expanded, and nodes at it are marked collapsed. The result is in
		 * allsCache order.
		 */
		public void setExpandLevel(int level) {
			alls.clear();
			for (int i = 0; i < allsCache.size(); i++) {
				ContactItem n = allsCache.get(i);
				if (n.getLevel() <= level) {
					if (n.getLevel() < level) {
						n.setExpanded(true);
					} else {
						n.setExpanded(false);
					}
					alls.add(n);
				}
			}
		}

		/**
		 * Collapses node and every expanded descendant, and returns how many rows were showing
		 * beneath it. Example: three children, one of them expanded with two children, gives 2 + 3
		 * = 5. A null, leaf or collapsed node gives 0.
		 */
		private int removeNodeCount(ContactItem node) {
			int count = 0;
			if (node == null || node.isLeaf() || !node.isExpanded()) {
				return count;
			}

			for (ContactItem child : node.getChildren()) {
				count += removeNodeCount(child);
			}

			node.setExpanded(false);

			count += node.getChildren().size();
			return count;
		}

		/**
		 * Toggles the row at position in alls. Collapsing removes its visible descendants, which
		 * sit directly after it. Expanding inserts its direct children, collapsed, right after it.
		 */
		public void ExpandOrCollapse(int position) {
			if (expandCollapseFlag) {
				syncHandler.sendEmptyMessage(MESSAGE_TO_TOAST);
				return;
			}

			expandCollapseFlag = true;
			ContactItem n = alls.get(position);
			if (n != null && !n.isLeaf()) {

				if (n.isExpanded()) {
					int size = removeNodeCount(n);
					Log.i(TAG, "remove node count " + size);
					if (size > 0) {
						// Rows are removed from the highest index down so each removal leaves the
						// lower indices still to be removed in place. Example: position 4 and size
						// 3 removes 7, then 6, then 5.
						for (int i = size; i > 0; i--) {
							alls.remove(position + i);
						}
					}
				} else {
					n.setExpanded(true);
					int j = 1;
					for (ContactItem child : n.getChildren()) {
						child.setExpanded(false);
						alls.add(position + j, child);
						j++;
					}
				}
			}
			expandCollapseFlag = false;
		}

		@Override
		public int getCount() {
			return treeData.size();
		}

		@Override
		public Object getItem(int arg0) {
			return treeData.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		/**
		 * Reuses recycled rows through the ViewHolder tag. Group rows show the expand icon and
		 * "(count)" and store the count under the R.id.group_count tag. Contact rows show the
		 * avatar, phone, duty, status icon and avatar click, and store -1 under that tag. The name
		 * width and checkbox state are then set for both kinds of row.
		 */
		@Override
		public View getView(int position, View view, ViewGroup viewgroup) {
			ViewHolder holder;

			if (view == null) {
				view = lif.inflate(R.layout.tree_invite_item, null);
				holder = new ViewHolder();
				holder.ll_item_view = (LinearLayout) view
						.findViewById(R.id.ll_tree_view_item);
				holder.ivGroup = (ImageView) view.findViewById(R.id.iv_group);
				holder.ivAvatar = (ImageView) view.findViewById(R.id.iv_avatar);
				holder.ivOnline = (ImageView) view
						.findViewById(R.id.iv_online_flag);
				holder.groupName = (TextView) view
						.findViewById(R.id.group_name);
				holder.groupCount = (TextView) view
						.findViewById(R.id.group_count);
				holder.title = (TextView) view
						.findViewById(R.id.tv_duty);
				holder.groupSelect = (ImageView) view
						.findViewById(R.id.group_select_flag);
				holder.groupChecked = (CheckBox) view
						.findViewById(R.id.group_check_flag);
				holder.tv_logo_name = (TextView) view.findViewById(R.id.tv_logo_name);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			final ContactItem item = treeData.get(position);
			if (null != item) {

				if (groupMode == 6) {

				}

				holder.groupName.setText(item.displayname);
				if (item.isGroup) {
					holder.ivGroup.setVisibility(View.VISIBLE);
					holder.ivAvatar.setVisibility(View.GONE);
					holder.ivOnline.setVisibility(View.GONE);
					
					holder.title.setVisibility(View.GONE);
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.groupName.getLayoutParams();
					layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
					holder.groupName.setLayoutParams(layoutParams);
					
					holder.groupCount.setText("(" + item.other_phone + ")");
					RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) holder.groupCount.getLayoutParams();
					layoutParams1.addRule(RelativeLayout.CENTER_VERTICAL);
					holder.groupCount.setLayoutParams(layoutParams1);
					
					// An empty count falls back to the number of loaded children. When there are
					// none, no tag is set.
					if (!TextUtils.isEmpty(item.other_phone))
						view.setTag(R.id.group_count,
								Integer.parseInt(item.other_phone));
					else {
						int childrenNum = item.getChildren().size();
						if (childrenNum > 0) {
							view.setTag(R.id.group_count, childrenNum);
						}

					}
					holder.groupSelect.setVisibility(View.GONE);

					if (item.isExpanded()) {
						holder.ivGroup.setBackgroundResource(R.drawable.ic_expanded);

					} else {
						holder.ivGroup.setBackgroundResource(R.drawable.ic_collapsed);

					}
				} else {
					holder.ivGroup.setVisibility(View.GONE);
					view.setTag(R.id.group_count, -1);
					// Contact rows show number when inviteType is 100, 400 or 700, and otherwise
					// show mobile.
					if (inviteType == 100
							|| inviteType == 400
							|| inviteType == 700) {
						holder.groupCount.setText(item.number);
					} else {
						if (item.eid.equals(-1)) {
							holder.groupCount.setText("");
						} else {
							holder.groupCount.setText(item.mobile);
						}
					}
					
					if(TextUtils.isEmpty(item.duty)){
						holder.title.setVisibility(View.GONE);
						
						RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.groupName.getLayoutParams();
						layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
						holder.groupName.setLayoutParams(layoutParams);
						holder.groupName.setSingleLine(true);
						
						RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) holder.groupCount.getLayoutParams();
						layoutParams1.addRule(RelativeLayout.CENTER_VERTICAL);
						holder.groupCount.setLayoutParams(layoutParams1);
					}else{
						holder.title.setVisibility(View.VISIBLE);
						holder.title.setText(item.duty);
						
						RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.groupName.getLayoutParams();
						layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, 0);
						holder.groupName.setLayoutParams(layoutParams);
						holder.groupName.setSingleLine(true);
						
						RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) holder.groupCount.getLayoutParams();
						layoutParams1.addRule(RelativeLayout.CENTER_VERTICAL,0);
						holder.groupCount.setLayoutParams(layoutParams1);
					}
					
					holder.groupSelect.setVisibility(View.GONE);
					holder.ivAvatar.setVisibility(View.VISIBLE);

					holder.ivAvatar
							.setImageResource(R.drawable.default_head_icon_round);
					holder.ivAvatar.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							String conid = String.valueOf(item.n_uid);
							if (!TextUtils.isEmpty(conid)
									&& !conid.equals("0")) {
								Intent intent = new Intent();

								Bundle myBundelForName = new Bundle();
								myBundelForName.putString("Key_ID", conid);
								myBundelForName.putInt("from", 1);
								myBundelForName.putBoolean("disablecall", true);
								intent.putExtras(myBundelForName);
								intent.setClass(con, ContactDetailActivity.class);
								con.startActivity(intent);
							}
						}
					});
					holder.ivOnline.setVisibility(View.GONE);
					// clientVersion must be non-null. A blank clientVersion shows the unregistered
					// icon, which takes precedence over the onLineIds loading icon.
					if (!item.isGroup
							&& TextUtils.isEmpty(item.clientVersion.trim())) {
						holder.ivOnline.setVisibility(View.VISIBLE);
						holder.ivOnline
								.setBackgroundResource(R.drawable.ico_status_unreg);
					} else if (!item.isGroup
							&& onLineIds.contains(String.valueOf(item.n_uid))) {
						holder.ivOnline.setVisibility(View.VISIBLE);
						holder.ivOnline
								.setBackgroundResource(R.drawable.ico_status_loading);
					}
					if (item.hasImage) {
						ImageLoader.getInstance().displayImage(item.n_esnhead,
								String.valueOf(item.n_uid), holder.ivAvatar,
								"web contact");
						holder.tv_logo_name.setText("");
					} else {
						holder.ivAvatar.setImageResource(item
								.getDefaultImageRes());
						
						// With no image, the avatar text is the name's last two characters.
						// Example: "Zhang Wei" gives "ei", and a shorter name is shown whole.
						if (TextUtils.isEmpty(item.displayname)) {
							holder.tv_logo_name.setText("");
						} else if (item.displayname.length() > 2) {
							holder.tv_logo_name.setText(item.displayname
									.substring(item.displayname.length() - 2,
											item.displayname.length()));
						} else {
							holder.tv_logo_name.setText(item.displayname);
						}
					}
				}

				// The name gets whatever width is left after the indent and the measured count
				// text. Example: MAX_LENTH 670 at level 2 (indent 60) with count text 40 px wide
				// gives 570.
				paint.setTextSize(holder.groupCount.getTextSize());
				float size = paint.measureText(holder.groupCount.getText()
						.toString());
				holder.groupName.setMaxWidth(MAX_LENTH
						- calculateIndentation(item) - (int) size);

				// For contacts, the activity's list decides the checked state each time the row is
				// bound. Group rows keep their own flag.
				if (item.isGroup == false) {
					if (activity.containsId(item)) {
						item.isChecked = true;
					} else {
						item.isChecked = false;
					}
				}

				// Since && binds tighter than ||, the checkbox is hidden in two cases: rows whose
				// number equals the SIP display_name while groupMode is not 7, and group rows when
				// groupMode is 6.
				if (item.number != null
						&& item.number.equals(app.getCurrentSipProfile().display_name)
						&& groupMode != 7
						|| (groupMode == 6 && item.isGroup)) {
					holder.groupChecked.setVisibility(View.GONE);
				} else {
					holder.groupChecked.setVisibility(View.VISIBLE);
					holder.groupChecked.setEnabled(true);
					if (item.isChecked) {
						holder.groupChecked.setChecked(true);
					} else {
						holder.groupChecked.setChecked(false);
					}
				}

				holder.groupChecked.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Log.i(TAG, "Group isChecked");
						Log.i(TAG, "Group item.number:" + item.number + ",item.eid:" + item.eid);
						OnContactItemCheck(item);
						refreshTree();
					}
				});

				// Example: a level-2 row gets 2 * 35 + 5 = 75 px of left padding.
				holder.ll_item_view
						.setPadding(item.getLevel() * 35 + 5, 3, 3, 3);

			}
			return view;
		}

		/**
		 * Toggles one row. Unchecking clears its ancestors first, then either unchecks a group's
		 * whole subtree or removes a contact from the activity. Checking a group first checks the
		 * limit, then loads every unloaded subgroup on the calling thread so that checkWholeGroup
		 * reaches all members. Checking a contact adds it to the activity and ticks ancestors that
		 * become fully checked.
		 */
		private void OnContactItemCheck(final ContactItem contact) {
			Log.i(TAG, "contact number:" + contact.number);
			if (contact.isChecked) {
				uncheckParentGroup(contact);
				if (contact.isGroup) {
					checkWholeGroup(contact);
				} else {
					if (activity.removeFromList(contact)) {
						contact.isChecked = false;
					}
				}

			} else {

				if (contact.isGroup) {
					int groupNumber = Integer.parseInt(contact.other_phone)
							- (isGroupIncludeMe(String.valueOf(contact.n_uid)) ? 1
									: 0);

					// When the limit would be exceeded, nothing is loaded or checked and the group
					// stays unchecked.
					if (!activity.exceedMaxNum(groupNumber)) {
						if (contact.isExpanded()) {
							for (ContactItem child : contact.getChildren()) {
								addGroupTreeNode(child);
							}
						} else if (contact.getChildren().size() == 0) {
							addGroupTreeNode(contact);
						} else {
							for (ContactItem child : contact.getChildren()) {
								addGroupTreeNode(child);
							}
						}

						checkWholeGroup(contact);
					}
				} else {
					if (activity.addCheckedList(contact)) {
						Log.i(TAG, "activity.addCheckedList");
						contact.isChecked = true;
						checkParentGroup(contact);
					}
				}

			}
		}

		/**
		 * Loads any group that has no children, then walks its children recursively so the whole
		 * subtree exists. It calls addTreeNode directly on the calling thread. Contact nodes are
		 * ignored.
		 */
		private void addGroupTreeNode(ContactItem node) {
			if (node.isGroup) {
				if (node.getChildren().size() == 0) {
					addTreeNode(node);
				}

				for (ContactItem child : node.getChildren()) {
					addGroupTreeNode(child);
				}
			}
		}

		/**
		 * Returns 0 at level 0, and otherwise level * 50 * 0.6, truncated. Example: level 2 gives
		 * 60.
		 */
		private int calculateIndentation(ContactItem node) {
			return node.getLevel() == 0 ? 0 : (int)(node.getLevel()
					* DEFAULT_INDENT * 0.6);
		}
	}

	/**
	 * Holds the subviews of one tree_invite_item row, so getView looks them up only when a row is
	 * first inflated.
	 */
	static class ViewHolder {
		LinearLayout ll_item_view;
		ImageView ivGroup;
		ImageView ivAvatar;
		ImageView ivOnline;
		TextView groupName;
		TextView groupCount;
		TextView title;
		ImageView groupSelect;
		CheckBox groupChecked;
		TextView tv_logo_name;
	}
}
