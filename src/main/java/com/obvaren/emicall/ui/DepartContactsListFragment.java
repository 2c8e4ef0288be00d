/*
 * Shows a selectable tree of departments, groups and contacts inside ChooseContactsActivity, and
 * keeps each row's check state in step with that activity's chosen list. initTree resolves the
 * account's root groups. insertContactToGroup then builds each root on a background thread through
 * the recursive addTreeNode, which records every node in allsCache and links it under its parent.
 * alls holds the rows currently visible, in order, and expanding or collapsing a group splices
 * that group's children in or out of it. syncHandler copies alls into TreeAdapter on its own
 * thread, and checking a row walks up and down the tree through checkWholeGroup, checkParentGroup
 * and uncheckParentGroup.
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

public class DepartContactsListFragment extends Fragment implements AdapterView.OnItemClickListener {

	private static final String TAG = "DepartContactsListFragment";

	private static final int COMPANY_GROUP_ID = 0;
	private static final int OUTSIDER_GROUP_ID = -1;
	/**
	 * addTreeNode loads every ungrouped contact from the database under a node whose n_uid equals
	 * this id.
	 */
	private static final int UNSORT_DEPARTMENT_ID = 999999999;

	/**
	 * Pixel budget for a row's name plus its count text; getView subtracts the indentation and the
	 * measured count width from it.
	 */
	private static int MAX_LENTH = 280;

	private EmiCallApplication app;
	private ChooseContactsActivity activity;

	private TreeAdapter mAdapter;

	/**
	 * Visible rows in display order; ListView positions in onItemClick and ExpandOrCollapse index
	 * into it, and the adapter only sees it through a copy made at each sync.
	 */
	private List<ContactItem> alls = new ArrayList<ContactItem>();
	/**
	 * Every node built by addTreeNode, roots included; setExpandLevel rebuilds alls from it, and
	 * unSelectContact and getContactByPhone search it.
	 */
	private List<ContactItem> allsCache = new ArrayList<ContactItem>();

	private ListView lv;

	/**
	 * With inviteType 100 or 400, rows show number instead of mobile, and ungrouped members
	 * without a mobile are still listed.
	 */
	private int inviteType;
	/**
	 * groupMode 6 hides the checkbox on group rows, and groupMode 7 keeps the user's own number
	 * checkable.
	 */
	private int groupMode;

	private Paint paint;

	private boolean initFinish = false;

	/**
	 * A contact whose n_uid string is in this set gets the loading status icon in getView.
	 */
	private Set<String> onLineIds = new HashSet<String>();

	public static final int MESSAGE_TO_SYNC = 100;
	public static final int MESSAGE_TO_TOAST = 200;

	/**
	 * True while the background build runs; group clicks then show a loading toast, and another
	 * insertContactToGroup call returns early.
	 */
	private boolean insertContactFlag = false;

	/**
	 * Makes ExpandOrCollapse return with a toast if it is entered again before the previous call
	 * has finished.
	 */
	private boolean expandCollapseFlag = false;

	/**
	 * Root groups found by getGroupsList; insertContactToGroup builds one tree per entry.
	 */
	private ArrayList<WebGroup> myGroupList = new ArrayList<WebGroup>();
	private String currentGroup;

	private View view;

	PreferencesProviderWrapper prefProviderWrapper;

	/**
	 * In national company mode, the own-number row hides its checkbox only when the row's
	 * n_esnhead equals this value.
	 */
	private String esnLocal = "";

	private boolean IS_NATIONAL_COMPANY_MODE = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate ");
		// The host must be a ChooseContactsActivity, otherwise this cast throws
		// ClassCastException.
		app = (EmiCallApplication) getActivity().getApplication();
		activity = (ChooseContactsActivity) getActivity();
		inviteType = activity.getInviteType();
		groupMode = activity.getGroupMode();
		onLineIds = activity.getOnLineIds();
		// Example: a screen 1080 px wide where dip2px(120) gives 360 yields 1080 - 360 - 50 = 670
		// px.
		MAX_LENTH = app.getResources().getDisplayMetrics().widthPixels - Common.dip2px(app, 120.0F) - 50;
		paint = new Paint();

		prefProviderWrapper = new PreferencesProviderWrapper(getActivity());
		esnLocal = new PreferencesProviderWrapper(app).getString("ep_id", "");

		// 国家级别公司模式
		if (prefProviderWrapper.getBoolean("IS_SUPER_IP", false)) {
			IS_NATIONAL_COMPANY_MODE = true;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.layout_contacts_tree, container, false);
		Log.i(TAG, "onCreateView ");
		lv = (ListView) v.findViewById(R.id.lv_group);
		lv.setOnItemClickListener(this);

		// lv must already be assigned, because initTree calls lv.setAdapter.
		initTree();// 初始化、和刷新数据

		refreshTree();
		view = v;
		return v;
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
		// Drops queued sync and toast messages, so none of them runs after app and the views are
		// cleared below.
		if (null != syncHandler) {
			syncHandler.removeCallbacksAndMessages(null);
		}
		lv.setAdapter(null);
		lv.setBackgroundResource(0);
		view = null;
		lv = null;
		app = null;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Log.i(TAG, "TreeAdapter handle ItemClick! " + position);
		// The position matches alls because the adapter's data is the copy of alls taken at the
		// last sync.
		ContactItem contact = (ContactItem) alls.get(position);
		if (contact.isGroup) {
			if (contact.isExpanded()) {
			}

			// While the tree is still being built, a group click only shows the loading toast and
			// does not expand.
			if (insertContactFlag) {
				syncHandler.sendEmptyMessage(MESSAGE_TO_TOAST);
			}else{
				mAdapter.ExpandOrCollapse(position);
				refreshTree();
			}

		} else {
			// Contact rows toggle through the row's checkbox; OnContactItemCheck ignores the click
			// when that checkbox is hidden, as it is on the own-number row.
			mAdapter.OnContactItemCheck(contact, view.findViewById(R.id.group_check_flag));
			syncHandler.sendEmptyMessage(MESSAGE_TO_SYNC);
		}

	}

	/**
	 * Renders a snapshot list (treeData), and its helper methods also edit the outer alls and the
	 * nodes' check flags.
	 */
	public class TreeAdapter extends BaseAdapter {
		private List<ContactItem> treeData = new ArrayList<ContactItem>();
		private LayoutInflater lif;
		private final static int DEFAULT_INDENT = 50;
		private Context con;

		public TreeAdapter(Context context) {
			con = context;
			lif = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Copies the entries, so later changes to alls stay invisible until the next
		 * MESSAGE_TO_SYNC.
		 */
		public void setTreeData(List<ContactItem> list) {
			treeData.clear();
			treeData.addAll(list);
		}

		/**
		 * Each cached node whose getLevel() is below level is shown expanded, directly followed by
		 * its direct children shown collapsed; with level 1 this shows the roots and their first
		 * level.
		 */
		public void setExpandLevel(int level) {
			alls.clear();
			for (int i = 0; i < allsCache.size(); i++) {
				ContactItem n = allsCache.get(i);
				if (n.getLevel() < level) {
					n.setExpanded(true);
					alls.add(n);
					for (ContactItem child : n.getChildren()) {
						child.setExpanded(false);
						alls.add(child);
					}
				}
			}
		}

		/**
		 * Collapses the node and every expanded node below it, returning how many rows they
		 * occupied. Example: expanded A with 3 children, one of them expanded B with 2 children,
		 * gives 2 from B plus 3 for A, so 5. Null, leaf and collapsed nodes give 0.
		 */
		private int removeNodeCount(ContactItem node) {
			if (node == null)
				return 0;
			if (node.isLeaf() || !node.isExpanded())
				return 0;
			int result_count = 0;
			for (ContactItem n : node.getChildren()) {
				result_count += removeNodeCount(n);
			}
			node.setExpanded(false);
			result_count += node.getChildren().size();
			return result_count;
		}

		public void ExpandOrCollapse(int position) {
			if (expandCollapseFlag) {
				syncHandler.sendEmptyMessage(MESSAGE_TO_TOAST);
				return;
			}
			expandCollapseFlag = true;
			ContactItem n = alls.get(position);
			if (n == null || n.isLeaf()) {
				expandCollapseFlag = false;
				return;
			} else {
				if (n.isExpanded()) {
					// This works only if the counted rows sit contiguously right after position in
					// alls, as expansion places them.
					int d = removeNodeCount(n);// 收起的项的子节点数量
					Log.i(TAG, "remove node count " + d);
					if (d > 0) {
						// Removing from the highest index down keeps the lower indexes valid, so
						// positions position+d through position+1 are removed.
						for (int i = d; i > 0; i--)
							alls.remove(position + i);
					}
				} else {
					// Inserts only the direct children, collapsed and in child order, right after
					// the row, so deeper levels stay hidden.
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
		public Object getItem(int position) {
			return treeData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder;
			// A row is inflated only when no recycled view exists, and the holder in its tag saves
			// repeated findViewById calls.
			if (view == null) {
				view = lif.inflate(R.layout.tree_invite_item, null);
				holder = new ViewHolder();
				holder.ll_item_view = (LinearLayout) view.findViewById(R.id.ll_tree_view_item);
				holder.ivGroup = (ImageView) view.findViewById(R.id.iv_group);
				holder.ivAvatar = (ImageView) view.findViewById(R.id.iv_avatar);
				holder.ivOnline = (ImageView) view.findViewById(R.id.iv_online_flag);
				holder.groupName = (TextView) view.findViewById(R.id.group_name);
				holder.groupCount = (TextView) view.findViewById(R.id.group_count);
				holder.title = (TextView) view.findViewById(R.id.tv_duty);
				holder.groupSelect = (ImageView) view.findViewById(R.id.group_select_flag);
				holder.groupChecked = (CheckBox) view.findViewById(R.id.group_check_flag);
				holder.tv_logo_name = (TextView) view.findViewById(R.id.tv_logo_name);

				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			ContactItem item = treeData.get(position);
			if (item != null) {

				if (groupMode == 6) {
				}

				holder.groupName.setText(item.displayname);
				if (item.isGroup) {
					holder.ivGroup.setVisibility(View.VISIBLE);

					holder.ivAvatar.setVisibility(View.GONE);
					holder.ivOnline.setVisibility(View.GONE);
					holder.title.setVisibility(View.GONE);

					// Group rows centre the name and count vertically; recycled rows keep their
					// earlier layout rules, so the rules are set on every bind.
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.groupName
							.getLayoutParams();
					layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
					holder.groupName.setLayoutParams(layoutParams);
					holder.groupCount.setText("(" + item.other_phone + ")");

					layoutParams = (RelativeLayout.LayoutParams) holder.groupCount.getLayoutParams();
					layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
					holder.groupCount.setLayoutParams(layoutParams);

					// The group_count tag holds the parsed other_phone, or else the child count
					// when above zero; parseInt throws if other_phone is not numeric.
					if (!TextUtils.isEmpty(item.other_phone)) {
						view.setTag(R.id.group_count, Integer.parseInt(item.other_phone));
					} else {
						int count = item.getChildren().size();
						if (count > 0) {
							view.setTag(R.id.group_count, count);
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
					// A tag of -1 marks the row as a contact rather than a group.
					view.setTag(R.id.group_count, -1);

					if (inviteType == 100 || inviteType == 400) {
						holder.groupCount.setText(item.number);
					} else {
						if (item.eid.equals(-1)) {
							holder.groupCount.setText("");
						} else {
							holder.groupCount.setText(item.mobile);
						}

					}

					// Without a duty, name and number are centred; with a duty, passing 0 to
					// addRule removes the centring rule so the duty line fits below.
					if (TextUtils.isEmpty(item.duty)) {
						holder.title.setVisibility(View.GONE);
						RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.groupName
								.getLayoutParams();
						layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
						holder.groupName.setLayoutParams(layoutParams);
						holder.groupName.setSingleLine(true);

						layoutParams = (RelativeLayout.LayoutParams) holder.groupCount.getLayoutParams();
						layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
						holder.groupCount.setLayoutParams(layoutParams);
					} else {
						holder.title.setVisibility(View.VISIBLE);
						holder.title.setText(item.duty);
						RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.groupName
								.getLayoutParams();
						layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, 0);
						holder.groupName.setLayoutParams(layoutParams);
						holder.groupName.setSingleLine(true);

						layoutParams = (RelativeLayout.LayoutParams) holder.groupCount.getLayoutParams();
						layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, 0);
						holder.groupCount.setLayoutParams(layoutParams);
					}

					holder.groupSelect.setVisibility(View.GONE);
					holder.ivAvatar.setVisibility(View.VISIBLE);
					holder.ivAvatar.setImageResource(R.drawable.default_head_icon_round);
					// Opens ContactDetailActivity for this contact with calling disabled; an n_uid
					// of 0 opens nothing.
					holder.ivAvatar.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							String conid = String.valueOf(item.n_uid);
							if (TextUtils.isEmpty(conid) || conid.equals("0")) {
								return;
							}

							Intent intent = new Intent();

							Bundle myBundelForName = new Bundle();
							myBundelForName.putString("Key_ID", conid);
							myBundelForName.putInt("from", 1);
							myBundelForName.putBoolean("disablecall", true);
							intent.putExtras(myBundelForName);
							intent.setClass(con, ContactDetailActivity.class);
							con.startActivity(intent);
						}
					});

					holder.ivOnline.setVisibility(View.GONE);
					// An empty clientVersion shows the unregistered icon, membership in onLineIds
					// shows the loading icon, and otherwise the icon stays hidden.
					if (!item.isGroup && TextUtils.isEmpty(item.clientVersion.trim())) {
						holder.ivOnline.setVisibility(View.VISIBLE);
						holder.ivOnline.setBackgroundResource(R.drawable.ico_status_unreg);
					} else if (!item.isGroup && onLineIds.contains(String.valueOf(item.n_uid))) {
						holder.ivOnline.setVisibility(View.VISIBLE);
						holder.ivOnline.setBackgroundResource(R.drawable.ico_status_loading);
					}

					// With an image, the loader fetches it keyed by n_uid; otherwise the default
					// head is shown with the name's last two characters, so "ABCD" shows "CD".
					if (item.hasImage) {
						ImageLoader.getInstance().displayImage(item.n_esnhead,String.valueOf(item.n_uid), holder.ivAvatar,
								"web contact");
						holder.tv_logo_name.setText("");
					} else {
						holder.ivAvatar.setImageResource(item.getDefaultImageRes());
						// 设置头像
						if (TextUtils.isEmpty(item.displayname)) {
							holder.tv_logo_name.setText("");
						} else {
							if (item.displayname.length() > 2) {
								holder.tv_logo_name.setText(item.displayname.substring(
										item.displayname.length() - 2, item.displayname.length()));
							} else {
								holder.tv_logo_name.setText(item.displayname);
							}
						}
					}

				}

				paint.setTextSize(holder.groupCount.getTextSize());

				// Measures the count text in pixels at the count view's own text size.
				float textsize = paint.measureText(holder.groupCount.getText().toString());

				// Example: MAX_LENTH 670, a level-2 indent of 60 and a count 40 px wide leave 570
				// px for the name.
				holder.groupName.setMaxWidth(MAX_LENTH - calculateIndentation(item) - (int) textsize);

				// Contact check state is reloaded from the activity's list on each bind, while
				// groups keep their own isChecked flag.
				if (!item.isGroup) {
					if (activity.containsId(item)) {
						item.isChecked = true;
					} else {
						item.isChecked = false;
					}
				}

				// The row is the user's own number when it equals the current SIP profile's
				// display_name.
				boolean myNumberFlag = item.number != null && item.number.equals(app.getCurrentSipProfile().display_name);//自己的号码
				// Because && binds tighter than ||, the checkbox is hidden either for the own
				// number (outside groupMode 7, and in national mode only within the local company)
				// or for any group in groupMode 6.
				if ((myNumberFlag && groupMode != 7)//自己的号码
						&& ((IS_NATIONAL_COMPANY_MODE && esnLocal != null && esnLocal.equals(item.n_esnhead)) || (!IS_NATIONAL_COMPANY_MODE))//当是在全国模式下判断当前点的是不是所属公司
						|| ((groupMode == 6) && item.isGroup)
						) {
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
						OnContactItemCheck(item, v);
						refreshTree();
					}
				});

				// The indent is 35 px per level plus 5, so a level-2 row gets a left padding of
				// 75.
				holder.ll_item_view.setPadding(item.getLevel() * 35 + 5, 3, 3, 3);
			}

			return view;
		}

		/**
		 * Checked items first clear their ancestors. A contact is then dropped from the activity's
		 * list, and a group is flipped off with all its descendants by checkWholeGroup. An
		 * unchecked group first counts its members, minus one when the account belongs to it,
		 * against the activity's limit and loads any unbuilt subgroups before checkWholeGroup
		 * turns everything on. An unchecked contact is checked only if the activity accepts it,
		 * and then its parents are re-evaluated.
		 */
		private void OnContactItemCheck(final ContactItem contact, View view) {

			if (view != null && view.getVisibility() == View.VISIBLE) {
				if (contact.isChecked) {
					uncheckParentGroup(contact);
					if (!contact.isGroup) {
						if (activity.removeFromList(contact)) {
							contact.isChecked = false;
						}
					} else {
						checkWholeGroup(contact);
					}
				} else {
					if (contact.isGroup) {
						int groupNumber = Integer.parseInt(contact.other_phone)
								- (isGroupIncludeMe(String.valueOf(contact.n_uid)) ? 1 : 0);

						if (!activity.exceedMaxNum(groupNumber)) {
							if (contact.isExpanded()) {
								for (ContactItem child : contact.getChildren()) {
									addGroupTreeNode(child);
								}
							} else {
								// A group with no children yet is loaded itself; otherwise its
								// children are loaded, since checking needs the contact nodes to
								// exist.
								if (contact.getChildren().size() == 0) {
									addGroupTreeNode(contact);
								} else {
									for (ContactItem child : contact.getChildren()) {
										addGroupTreeNode(child);
									}
								}
							}
							checkWholeGroup(contact);
						}
					} else {
						if (activity.addCheckedList(contact)) {
							contact.isChecked = true;
							checkParentGroup(contact);
						}
					}
				}
			}
		}

		/**
		 * Builds contacts from the database for every group node in the subtree that has no
		 * children yet; contact nodes are left alone.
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

		private int calculateIndentation(ContactItem node) {
			// Each level adds 50 * 0.6 = 30 px, truncated to int, and level 0 adds nothing.
			return node.getLevel() == 0 ? 0 : (int) (node.getLevel() * DEFAULT_INDENT * 0.6);
		}

	}

	/**
	 * Created without a Looper argument, so it runs on the thread that builds the fragment; the
	 * build thread posts syncs to it instead of touching the adapter directly.
	 */
	private Handler syncHandler = new Handler() {
		@Override
		public void dispatchMessage(android.os.Message msg) {
			switch (msg.what) {
			case MESSAGE_TO_SYNC:
				Log.i(TAG, "Refresh UI!");
				if (null != mAdapter) {
					mAdapter.setTreeData(alls);
					mAdapter.notifyDataSetChanged();
				}
				break;
			case MESSAGE_TO_TOAST:
				Toast.makeText(app, getResources().getString(R.string.loading_contacts), Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	static class ViewHolder {
		ImageView ivGroup;
		ImageView ivAvatar;
		ImageView ivOnline;
		TextView groupName;
		TextView groupCount;
		TextView title;
		ImageView groupSelect;
		CheckBox groupChecked;
		TextView tv_logo_name;
		LinearLayout ll_item_view;

	}

	/**
	 * Fills node's children in this order: ranked members by oid, other members by pinyin,
	 * subgroups (built recursively), an optional no-department group, and finally ungrouped
	 * contacts. When there is no activity, or the node fails the my-group check under the given
	 * version or role, it is returned without children.
	 */
	private ContactItem addTreeNode(ContactItem node) {

		if (null == getActivity() || (Common.isVersionSzdj(app) 
				&& !WebGroupInfo.getInstance().isInMyGroup(node.n_esnhead, node.n_uid))
				|| (!WebURlUtil.getInstance().isAdminRole() && app.getContactsType() == 1 
						&& !WebGroupInfo.getInstance().isInMyGroup(node.n_esnhead, node.n_uid))) {
			return node;
		}

		List<ContactItem> contactList = new ArrayList<ContactItem>();
		List<ContactItem> subContactsList = new ArrayList<ContactItem>();

		HashMap<Integer, String> topPerson = new HashMap<Integer, String>();

		// Rows with an oid are ranked members keyed by that oid, and rows without one become
		// ordinary members.
		Cursor mCursor = DBHelper.getInstance().fetchContactByGroup(String.valueOf(node.n_uid));
		String uid;

		if (mCursor != null) {
			if (mCursor.moveToFirst()) {
				do {
					String oid = mCursor.getString(mCursor.getColumnIndex("oid"));
					// The id column may be named "UID" or "uid", depending on the query.
					int indexUID = mCursor.getColumnIndex("UID");
					if (indexUID == -1) {
						indexUID = mCursor.getColumnIndex("uid");
					}
					uid = mCursor.getString(indexUID);
					if (!TextUtils.isEmpty(oid)) {

						// A uid already present under another oid is skipped; a repeated oid keeps
						// the last uid put for it.
						if (!topPerson.containsValue(uid)) {
							topPerson.put(Integer.valueOf(oid), uid);
						}
						Log.i(TAG, "Uid:" + uid + ",oid:" + oid);

					} else {

						ContactItem item = WebContactInfo.getInstance().getContactById(Integer.parseInt(uid));
						if (item != null) {
							// Copying gives each group its own node, with its own parent and
							// level, for a contact who appears in several groups.
							ContactItem newItem = copyItem(item);
							if (inviteType == 100 || inviteType == 400 || !TextUtils.isEmpty(item.mobile)) {
								newItem.isTopUser = false;
								newItem.isOnLine = false;
								newItem.eid = String.valueOf(node.n_uid);
								newItem.setParent(node);
								newItem.layoutLevel = node.layoutLevel + 1;
								subContactsList.add(newItem);
							}
						}

					}

				} while (mCursor.moveToNext());

			}
			mCursor.close();
		}
		// 对topPerson的oid进行排序
		Set<Integer> keySet = topPerson.keySet();
		Integer[] keytoarray = new Integer[keySet.size()];
		keySet.toArray(keytoarray);
		// Sorting the oid keys ascending puts ranked members in oid order.
		Arrays.sort(keytoarray);
		for (int i = 0; i < keytoarray.length; i++) {
			ContactItem contactItem = WebContactInfo.getInstance().getContactById(
					Integer.parseInt(topPerson.get(keytoarray[i])));
			if (contactItem == null) {
				Log.i(TAG, "null contact:" + topPerson.get(keytoarray[i]));
				continue;
			}

			// Ranked members need a mobile unless inviteType is 100; unlike ordinary members,
			// inviteType 400 does not exempt them.
			if (!(inviteType == 100 || !TextUtils.isEmpty(contactItem.mobile))) {
				continue;
			}
			ContactItem newItem = copyItem(contactItem);
			newItem.isTopUser = true;
			newItem.isOnLine = false;
			newItem.eid = String.valueOf(node.n_uid);
			newItem.setParent(node);
			newItem.layoutLevel = node.layoutLevel + 1;
			contactList.add(newItem);
		}

		if (subContactsList.size() > 0) {
			Collections.sort(subContactsList, new MyComparator());
			contactList.addAll(subContactsList);
			subContactsList.clear();
		}

		// Each subgroup is built depth-first right away, so building a root loads its whole
		// subtree, with one database query per group.
		List<WebGroup> webGroupList = WebGroupInfo.getInstance().findSortedSubGroup(node.n_uid);
		for (WebGroup child : webGroupList) {
			ContactItem item = new ContactItem();
			item.isGroup = true;
			item.isInMeeting = false;
			item.displayname = child.Name;
			item.n_uid = child.n_gid;
			item.eid = child.PID;
			item.other_phone = child.getCount() + "";
			item.setParent(node);
			item.layoutLevel = node.layoutLevel + 1;
			item.n_esnhead = child.n_esnhead;
			item.shortName = child.Description;

			String s = child.PID;
			contactList.add(addTreeNode(item));
		}
		
		// 在所属公司的分组下添加无部门分组
		if(node.shortName!=null && node.shortName.equals("sub") && node.n_esnhead!=null){
			ContactItem noDeptItem = new ContactItem();
			noDeptItem.other_phone = countNoDeptForSpecialContacts(prefProviderWrapper.getInt(node.n_esnhead, 0)*10000+9999)+"";
			node.other_phone = countNoDeptForSpecialContacts(prefProviderWrapper.getInt(node.n_esnhead, 0)*10000+9999) + Integer.valueOf(node.other_phone)+"";
			noDeptItem.displayname = app.getResources().getString(R.string.no_department_group);
			noDeptItem.isGroup = true;
			noDeptItem.isInMeeting = false;
			noDeptItem.n_uid = prefProviderWrapper.getInt(node.n_esnhead, 0)*10000+9999;
			noDeptItem.eid = String.valueOf(COMPANY_GROUP_ID);
			noDeptItem.parent = node;
			noDeptItem.layoutLevel = node.layoutLevel + 1;      
			contactList.add(noDeptItem);
		}

		// Ungrouped contacts are taken as read from the database, not copied.
		if (node.n_uid == UNSORT_DEPARTMENT_ID) {
			// Group subContacts
			mCursor = DBHelper.getInstance().fetchUnGroupContacts();

			if (mCursor != null) {
				if (mCursor.moveToFirst()) {
					do {
						ContactItem item = DBHelper.getInstance().readContactItem(mCursor);

						ContactItem newItem = item;
						newItem.isTopUser = false;
						newItem.isOnLine = false;
						newItem.eid = String.valueOf(node.n_uid);
						newItem.setParent(node);
						newItem.layoutLevel = node.layoutLevel + 1;
						subContactsList.add(newItem);

					} while (mCursor.moveToNext());
				}
				mCursor.close();
			}
		}

		// subContactsList was cleared after the first merge, so here it only holds ungrouped
		// contacts.
		if (subContactsList.size() > 0) {
			Collections.sort(subContactsList, new MyComparator());
			contactList.addAll(subContactsList);
		}

		// If allsCache already holds an item equal to this one, a copy is linked instead, so each
		// tree position has its own node.
		for (ContactItem item : contactList) {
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
	 * Copies the listed fields only: children and expansion are not copied, and isFromSearch is
	 * always set true.
	 */
	private ContactItem copyItem(ContactItem temp) {
		ContactItem newContactItem = new ContactItem();
		newContactItem.number = temp.number;
		newContactItem.mobile = temp.mobile;
		newContactItem.isFromLocalContacts = temp.isFromLocalContacts;
		newContactItem.isChecked = temp.isChecked;
		newContactItem.n_uid = temp.n_uid;
		newContactItem.eid = temp.eid;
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
	 * True when gid, or any subgroup returned by findAllSubGroup, appears in the account's
	 * comma-separated n_groups; for example, "12,40" with gid "12" is true.
	 */
	private boolean isGroupIncludeMe(String gid) {

		ContactItem account = null;

		if (app.getCurrentSipProfile() != null) {
			account = WebURlUtil.getInstance().getAccountItem();
		}

		if (account != null) {

			String[] groups = account.n_groups.split(",");
			for (String s : groups) {
				if (gid.equals(s)) {
					return true;
				}
			}

			List<WebGroup> myGroups = WebGroupInfo.getInstance().findAllSubGroup(gid);

			for (WebGroup myGroup : myGroups) {
				for (String s : groups) {
					if (String.valueOf(myGroup.n_gid).equals(s)) {
						return true;
					}
				}
			}

		}
		return false;
	}

	/**
	 * Flips the group's state, but turning it on requires its member count to fit the limit; on
	 * overflow the group is left unchecked and false is returned. Each child group is first set
	 * opposite to the parent so the recursive flip lands on the parent's state. Adding contacts
	 * stops at isOverMaxNum, and any false result aborts the remaining children.
	 */
	private boolean checkWholeGroup(ContactItem myGroup) {

		int groupNumber = Integer.parseInt(myGroup.other_phone) - (isGroupIncludeMe(String.valueOf(myGroup.n_uid)) ? 1 : 0);

		if (myGroup.isChecked || !activity.exceedMaxNum(groupNumber)) {
			myGroup.isChecked = !myGroup.isChecked;
		} else {
			myGroup.isChecked = false;
			return false;
		}

		List<ContactItem> childList = myGroup.getChildren();
		for (ContactItem item : childList) {
			if (item.isGroup) {
				item.isChecked = !myGroup.isChecked;
				if (!checkWholeGroup(item))
					return false;
			} else {
				if (myGroup.isChecked) {
					if (activity.isOverMaxNum()) {
						uncheckParentGroup(item);
						return false;
					}
					if (activity.addCheckedList(item)) {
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
		return true;
	}

	public void refreshTree() {
		syncHandler.sendEmptyMessage(MESSAGE_TO_SYNC);
	}

	/**
	 * Clears isChecked on every group ancestor up to the root.
	 */
	private void uncheckParentGroup(ContactItem item) {
		ContactItem group = item.parent;

		if (group != null && group.isGroup) {
			group.isChecked = false;
			uncheckParentGroup(group);
		}
	}

	/**
	 * Marks a group checked when all its direct children are checked; null and non-group items
	 * return true.
	 */
	private boolean isGroupCheck(ContactItem item){
		boolean isAllChecked = true;
		if(item!=null && item.isGroup){			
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
				return isAllChecked;
		}else{
			return isAllChecked;
		}
	}
	/**
	 * Checks the parent when every other child (skipping the own-number row) is checked, then
	 * repeats upward; it stops at the first parent with an unchecked child.
	 */
	private void checkParentGroup(ContactItem item) {
		ContactItem group = item.parent;
		boolean isAllChecked = true;
		if (group != null && group.isGroup) {
			List<ContactItem> childList = group.getChildren();
			Log.i(TAG, "childList size " + childList.size());
			for (ContactItem child : childList) {
				if (child.number != null && child.number.equals(app.getCurrentSipProfile().display_name)) {
					continue;
				}
				if (!child.isChecked) {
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
	 * Clears every cached node whose number, mobile, telephone or dash-stripped office_phone
	 * equals number, along with its ancestors; for example, "010-1234" matches "0101234". number
	 * must not be null.
	 */
	public void unSelectContact(String number) {
		for (ContactItem item : allsCache) {

			if (item != null && !TextUtils.isEmpty(item.number) && number.equals(item.number)) {
				uncheckParentGroup(item);
				item.isChecked = false;
			} else if (item != null && !TextUtils.isEmpty(item.mobile) && number.equals(item.mobile)) {
				uncheckParentGroup(item);
				item.isChecked = false;
			} else if (item != null && !TextUtils.isEmpty(item.telephone) && number.equals(item.telephone)) {
				uncheckParentGroup(item);
				item.isChecked = false;
			} else if (item != null && !TextUtils.isEmpty(item.office_phone)) {
				String num = item.office_phone.replaceAll("-", "");
				if (number.equals(num)) {
					uncheckParentGroup(item);
					item.isChecked = false;
				}
			}
		}
		syncHandler.sendEmptyMessage(MESSAGE_TO_SYNC);
	}

	/**
	 * Returns the first cached node that matches by the same rules as unSelectContact, or null;
	 * the scan also ends at the first null entry.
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
			} else if (!TextUtils.isEmpty(item.telephone) && no.equals(item.telephone)) {
				result = item;
				break;
			} else if (!TextUtils.isEmpty(item.office_phone)) {
				String num = item.office_phone.replaceAll("-", "");
				if (no.equals(num)) {
					result = item;
					break;
				}
			}
		}

		return result;
	}

	private void initTree() {
		Log.i(TAG, "initTree start!");
		allsCache.clear();
		alls.clear();
		// A fresh adapter is attached before the roots are resolved, and both caches are emptied
		// so a rebuild starts clean.
		mAdapter = new TreeAdapter(getActivity());
		lv.setAdapter(mAdapter);
		ContactItem account = null;
		ContactItem item = null;
		if(app.getCurrentSipProfile()!=null){
			item = WebURlUtil.getInstance().getAccountItem();
		}
		
		if (app.getCurrentSipProfile() != null) {
			account = WebURlUtil.getInstance().getAccountItem();
		}

		// currentGroup is only logged here.
		currentGroup = getMyGroup(item);

		getGroupsList(account);

		Log.i(TAG, "current group " + currentGroup);
		refreshTree();

		Log.i(TAG, "init Tree end!");
		// The tree is filled asynchronously, so alls stays empty until the build thread finishes
		// and posts a sync.
		insertContactToGroup();
	}

	/**
	 * 展开部门节点
	 * @param n
	 */
	public void expandCurrentDept(ContactItem n) {
		// Appends the children of an unexpanded group to the end of alls; leaves, expanded nodes
		// and non-groups are ignored.
		if (n != null) {
			if (n.isLeaf())
				return;
			if (n.isExpanded())
				return;
			if (!n.isGroup)
				return;
			n.setExpanded(true);
			for (ContactItem child : n.getChildren()) {
				child.setExpanded(false);
				alls.add(child);
			}
		}

	}

	public void getGroupsList(ContactItem item) {
		myGroupList.clear();
		if (item == null || item.n_groups == null) {
			return;
		}
		String[] groups = item.n_groups.split(",");
		String myGroup = groups[0];

		// Example: a first entry of "1999" gives (1999 - 999) % 1000 == 0, so the only root is a
		// synthetic no-department group with id 1999. Otherwise every id in n_groups is resolved,
		// and ids WebGroupInfo does not know are skipped.
		if (!myGroup.equals("") && (Integer.valueOf(myGroup) - 999) % 1000 == 0) {

			WebGroup group = new WebGroup();
			group.setCount(countNoDeptForSpecialContacts(prefProviderWrapper.getInt(item.n_esnhead, 0)*10000+9999));
			group.Name = app.getResources().getString(R.string.no_department_group);
			group.n_gid = Integer.valueOf(myGroup);

			myGroupList.add(group);
		} else if (item != null && !TextUtils.isEmpty(item.n_groups)) {
			for (String s : groups) {
				WebGroup group = WebGroupInfo.getInstance().getWebGroup(item.n_esnhead, s);
				if (group != null) {
					myGroupList.add(group);
				}
			}
		}
	}

	/**
	 * 统计无部门联系人数量
	 * 
	 * @param i
	 *            ：无部门分组ID
	 * 
	 */
	private int countNoDeptForSpecialContacts(int i) {
		// Returns the row count of the query, or 0 when no cursor is returned.
		int num = 0;
		Cursor mCursor = DBHelper.getInstance().fetchUnGroupForSpecialContacts(i);

		if (mCursor != null) {
			num = mCursor.getCount();
			mCursor.close();
		}
		return num;
	}

	/**
	 * Returns the first group id, or the second when the first is "0"; for example, "0,25" gives
	 * "25".
	 */
	private String getMyGroup(ContactItem item) {
		String myGroup = "0";
		if (item == null || TextUtils.isEmpty(item.n_groups)) {
			myGroup = "0";
		} else {
			String[] groups = item.n_groups.split(",");
			myGroup = groups[0];
			if (groups.length > 1 && groups[0].equals("0")) {
				myGroup = groups[1];
			}
			// For example, "2999,5" matches the no-department pattern, so the whole string
			// "2999,5" is returned.
			if ((Integer.valueOf(myGroup) - 999) % 1000 == 0) {
				// 切换到无部门组
				myGroup = item.n_groups;
			}
		}
		return myGroup;
	}

	private void insertContactToGroup() {
		if (getActivity() == null)
			return;

		if (insertContactFlag) {
			Toast.makeText(app, getResources().getString(R.string.loading_contacts),Toast.LENGTH_SHORT).show();
			return;
		}
		// Builds each root at level 0 with no parent, collects them in allsCache, shows the first
		// level, and then posts a sync to the handler's thread.
		Thread t = new Thread("insertContactToGroup") {

			@Override
			public void run() {
				// The flag is set once run starts and is cleared before the final sync.
				insertContactFlag = true;

				for (WebGroup child : myGroupList) {
					ContactItem item = new ContactItem();
					item.isGroup = true;
					item.isInMeeting = false;
					item.displayname = child.Name;
					item.n_uid = child.n_gid;
					item.eid = child.PID;
					item.other_phone = child.getCount() + "";
					item.shortName = child.Description;
					item.n_esnhead = child.n_esnhead;

					item.setParent(null);
					item.layoutLevel = 0;
					allsCache.add(addTreeNode(item));
				}

				mAdapter.setExpandLevel(1);
				insertContactFlag = false;
				refreshTree();
			}
		};
		t.start();
	}

	/**
	 * Orders contacts by lowercased pinyin; pinyin must not be null.
	 */
	private class MyComparator implements Comparator<ContactItem> {

		@Override
		public int compare(ContactItem s1, ContactItem s2) {

			return s1.pinyin.toLowerCase().compareTo(s2.pinyin.toLowerCase());
		}
	}
}
