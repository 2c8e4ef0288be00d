/*
 * Builds a checkable tree of meeting groups and their member contacts, from which
 * ChooseContactsActivity picks people or groups. A background thread loads the groups and expands
 * each one into child contacts looked up in WebContactInfo, storing every node in allsCache. alls
 * holds only the rows currently visible, and syncHandler copies alls into the adapter on
 * MESSAGE_TO_SYNC. Row clicks expand or collapse a group or toggle a contact; each selection is
 * recorded in the parent activity through addCheckedList/removeFromList and carried up to the
 * enclosing groups. A group-update broadcast rebuilds one group's children, and isExit, set in
 * onDestroy, stops the loading loops early.
 */
package com.obvaren.emicall.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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

import com.obvaren.emicall.EmiCallApplication;
import com.obvaren.emicall.R;
import com.obvaren.emicall.cache.ImageLoader;
import com.obvaren.emicall.db.DBHelper;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.models.WebContactInfo;
import com.obvaren.emicall.models.WebGroup;
import com.obvaren.emicall.models.WebGroupInfo;
import com.obvaren.emicall.models.WebMeeting;
import com.obvaren.emicall.utils.Common;
import com.obvaren.emicall.utils.Log;
import com.obvaren.emicall.utils.PreferencesProviderWrapper;
import com.obvaren.emicall.web.WebURlUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GroupContactsListFragment extends Fragment implements
		AdapterView.OnItemClickListener {

	private static final String TAG = "GroupContactsListFragment";

    /**
     * Pixel width shared by a row's name and its count text. It is static, so one value serves
     * every instance, and onCreate replaces it with the screen width minus Common.dip2px(app, 120)
     * minus 50.
     */
    private static int MAX_LENTH = 280;

    /**
     * Caches a row's child views in the view's tag so getView can rebind a recycled row without
     * calling findViewById again.
     */
    static class ViewHolder {
		LinearLayout ll_item_view;
		TextView groupName;
		TextView groupCount;
		TextView title;
		CheckBox groupChecked;
		ImageView ivGroup;
		ImageView ivAvatar;
		ImageView ivOnline;
		ImageView groupSelect;
		TextView tv_logo_name;
	}

    private EmiCallApplication app;
	/**
	 * Group id handed to the adapter, which marks the group row whose n_uid equals it; it is set
	 * to null in onDestroy.
	 */
	private String currentGroup;
	/**
	 * True when the parent's group mode is 2. In that case groups are listed without children or
	 * counts, and checking a group adds the group itself rather than its members.
	 */
	private boolean groupMode = false;
	/**
	 * Visible rows in display order, each expanded group followed by its shown children. Positions
	 * here are the list positions used by onItemClick and ExpandOrCollapse.
	 */
	private List<ContactItem> alls = new ArrayList<ContactItem>();
	private PreferencesProviderWrapper prefProviderWrapper;
	/**
	 * Every node built, both groups and member copies. setExpandLevel filters it into alls, and
	 * unSelectContact and getContactByPhone scan it.
	 */
	private List<ContactItem> allsCache = new ArrayList<ContactItem>();
	/**
	 * Volatile because the loader thread reads it while onDestroy writes it on another thread.
	 */
	private volatile boolean isExit = false;

	/**
	 * Rebuilds the children of one group when a group query has been refreshed.
	 */
	private BroadcastReceiver groupReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals("GROUP_UPDATE_SUCC_BROADCAST")) {

				String type = intent.getStringExtra("GROUP_UPDATE_TYPE");
				String result = intent.getStringExtra("GROUP_UPDATE_RESULT");
				WebMeeting updatedGroup = (WebMeeting) intent
						.getSerializableExtra("GROUP_EDIT");

				// Without a group payload there is nothing to match, so the broadcast is ignored.
				if (updatedGroup == null) {
					return;
				}
				// Only a successful ("s") GROUP_QUERY is applied. The group is found by its
				// number, which holds the meeting id.
				if (type.equals("GROUP_QUERY") && result.equals("s")) {
					for (ContactItem item : allsCache) {
						if (item.isGroup
								&& item.number.equals(updatedGroup.getMid())) {
							String[] uids = updatedGroup.getUid().split(",");
							// The member count is stored as a decimal string; getView and
							// checkWholeGroup parse it with Integer.parseInt.
							item.other_phone = "" + uids.length;
							// Old children are removed before new ones are added, so members are
							// not listed twice. Only the first matching group is rebuilt, because
							// of the return below.
							clearChildren(item);
							addTreeNode(item, uids);
							refreshTree();
							return;
						}
					}
				}

			}
		}
	};

	private String sharePath;
	private int inviteType;
	/**
	 * Local enterprise prefix read from "ep_id"; in national mode it is used for uids that are too
	 * short to carry their own prefix.
	 */
	private String esnLocal = "";
    /**
     * Set from IS_SUPER_IP. In this mode a uid longer than four characters starts with a
     * four-character enterprise prefix.
     */
    private boolean IS_NATIONAL_COMPANY_MODE = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		app = (EmiCallApplication) getActivity().getApplication();
		prefProviderWrapper = new PreferencesProviderWrapper(app);
		esnLocal = new PreferencesProviderWrapper(app).getString(
                "ep_id", "");
		if (prefProviderWrapper.getBoolean("IS_SUPER_IP", false)) {
			IS_NATIONAL_COMPANY_MODE =true;
			
		}
		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction("GROUP_UPDATE_SUCC_BROADCAST");

		// Registered here and unregistered in onDestroy; the two calls must stay paired.
		getActivity().registerReceiver(groupReceiver, intentfilter);
		// The host activity must be a ChooseContactsActivity, or this cast throws.
		parent = (ChooseContactsActivity) getActivity();
		groupMode = (parent.getGroupMode() == 2);
		sharePath = parent.getSharePath();
		inviteType = parent.getInviteType();
		Log.i(TAG, "groupMode:" + groupMode + ",sharePath:" + sharePath
				+ ",inviteType:" + inviteType + ",parent.isFromMessage:"
				+ parent.isFromMessage);
		// Example: on a 1080-pixel-wide screen the budget becomes 1030 minus the pixel size of
		// 120dp.
		MAX_LENTH = app.getResources().getDisplayMetrics().widthPixels
				- Common.dip2px(app, 120.0f) - 50;
		isExit = false;
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView sharePath " + sharePath + "  "
                + groupMode);

        View v = inflater.inflate(R.layout.layout_contacts_tree, container, false);
        lv = (ListView) v.findViewById(R.id.lv_group);
        // The adapter must exist before initTree, because the loader thread calls
        // mAdapter.setCurrentGroup and setExpandLevel.
        mAdapter = new ChooseTreeAdapter(getActivity());
        lv.setAdapter(mAdapter);
        lv.setOnItemClickListener(this);
        initTree();
        view = v;
        return v;
    }

    private ListView lv;
	private ChooseTreeAdapter mAdapter;
	public static final int MESSAGE_TO_SYNC = 100;
	public static final int MESSAGE_TO_INIT = 200;
	public static final int MESSAGE_TO_EXPAND = 300;

	private ChooseContactsActivity parent;
	private View view;

	/**
	 * Clears both lists and starts the loader, so calling it again rebuilds the tree from scratch.
	 */
	private void initTree() {

		allsCache.clear();
		alls.clear();
		insertContactToGroup();

	}

    /**
     * Resolves each uid to a contact, drops the ones that don't qualify, and sorts the rest by
     * pinyin. Copies are attached as children of item and also added to allsCache. Item is
     * returned even when isExit cuts the work short.
     */
    private ContactItem addTreeNode(ContactItem item, String[] uids) {

        List<ContactItem> childList = new ArrayList<ContactItem>();
        for (String uid : uids) {
            if (isExit) {
                return item;
            }
            String esn;
            String number;
            ContactItem inGroupItem = null;
            if (IS_NATIONAL_COMPANY_MODE) {
                // Example: uid "0012345" gives esn "0012" and number "345". A uid of four
                // characters or fewer is looked up under esnLocal.
                if (uid.length()>4) {
                    esn = uid.substring(0, 4);
                    number = uid.substring(4);
                } else {
                    esn = esnLocal;
                    number = uid;
                }
                inGroupItem = WebContactInfo.getInstance().getContactByAccount(esn, number);
            } else {
                inGroupItem = WebContactInfo.getInstance().getContactByAccount(uid);
            }
            // For inviteType 100 or 400 every contact that is found is kept; otherwise only
            // contacts with a mobile number are kept. A uid with no matching contact is always
            // dropped.
            if (inviteType == 100
                    || inviteType == 400
                    || (inGroupItem != null
                    && !TextUtils.isEmpty(inGroupItem.mobile))) {
                if (inGroupItem != null) {
                    // Level and parent are set on the looked-up contact before copyItem runs, so
                    // the copy inherits them.
                    inGroupItem.layoutLevel = item.layoutLevel + 1;
                    inGroupItem.parent = item;
                    inGroupItem.isGroup = false;
                    childList.add(inGroupItem);
                }
            }
        }
        // MyComparator orders the children by lowercase pinyin.
        Collections.sort(childList, new MyComparator());
        for (ContactItem childItem : childList) {
            if (!isExit) {
                // Each group gets its own node for a contact, so a contact that appears in two
                // groups has two nodes whose isChecked flags change separately.
                ContactItem newItem = copyItem(childItem);
                allsCache.add(newItem);
                item.addChild(newItem);
            } else {
                return item;
            }
        }
        childList.clear();
        return item;
    }

	/**
	 * Does its work on a new thread, then hands the results to the UI through setExpandLevel and
	 * syncHandler.
	 */
	private void insertContactToGroup() {

		Thread t = new Thread("insertContactToGroup") {

            @Override
            public void run() {

                /*
                 * 查询本地用户组 然后查询群组中包含的用户
                 * 生成树形列表
                 */
                if (isExit) {
                    return;
                }
                List<WebMeeting> groupList = new ArrayList<WebMeeting>();


                // When opened from a message, only the parent's single meeting is listed;
                // otherwise all pending meetings come from DBHelper.
                if (parent != null && parent.isFromMessage) {
                    if (parent.webMeeting != null) {
                        groupList.add(parent.webMeeting);
                    }

                } else {
                    groupList = DBHelper.getPendingWebMeetings();
                }
                String[] uids;
                for (WebMeeting child : groupList) {
                    if (isExit) {
                        return;
                    }
                    ContactItem item = new ContactItem();
                    item.isGroup = true;
                    item.displayname = child.getMname();
                    item.number = child.getMid();
                    uids = child.getUid().split(",");
                    item.other_phone = "" + uids.length;
                    item.parent = null;
                    item.layoutLevel = 0;
                    // Outside group mode, a group with more than one uid gets children.
                    // addTreeNode puts those children into allsCache before the group itself,
                    // which is harmless because only level-0 nodes are shown at first.
                    if (!groupMode) {
                        if (uids.length > 1) {
                            allsCache.add(addTreeNode(item, uids));
                        } else {
                            allsCache.add(item);
                        }
                    } else {
                        allsCache.add(item);
                    }
                }

                // Company-wide entries are added only for admins in group mode with no share path.
                // n_all is inserted at index 0 after w_all, so it ends up first.
                if (groupMode && sharePath == null) {
                    if (WebURlUtil.getInstance().isAdminRole()) {
                        ContactItem item = new ContactItem();
                        item.isGroup = true;
                        item.displayname = app
                                .getResources()
                                .getString(
                                        R.string.company_bbs);
                        item.number = "w_all";// 跟权限相关
                        // The count is "0" so that Integer.parseInt in getView still succeeds for
                        // these synthetic groups.
                        item.other_phone = "0";
                        item.parent = null;
                        item.layoutLevel = 0;
                        allsCache.add(0, item);
                        if (IS_NATIONAL_COMPANY_MODE) {
                            ContactItem itemn_all = new ContactItem();
                            itemn_all.isGroup = true;
                            itemn_all.displayname = app
                                    .getResources()
                                    .getString(
                                            R.string.n_all_company_bbs);
                            itemn_all.number = "n_all";
                            itemn_all.other_phone = "0";
                            itemn_all.parent = null;
                            itemn_all.layoutLevel = 0;
                            allsCache.add(0, itemn_all);
                        }
                    }
                }
                groupList.clear();
                mAdapter.setCurrentGroup(currentGroup);
                // Fills alls with the collapsed level-0 nodes and posts MESSAGE_TO_SYNC.
                mAdapter.setExpandLevel(0);
                //如果是从消息界面过来呢 就展开
                if (parent != null && parent.isFromMessage) {
                    // Expansion is posted rather than done here so that it runs after the sync
                    // queued by setExpandLevel.
                    Message msg = new Message();
                    msg.what = MESSAGE_TO_EXPAND;
                    syncHandler.sendMessage(msg);
                }
            }
        };
		t.start();
	}

	/**
	 * Collapses the group first so its visible child rows leave alls. It then removes from
	 * allsCache every node whose parent is this group, walking backward so removals don't shift
	 * indices not yet visited, and finally empties the child list.
	 */
	private void clearChildren(ContactItem group) {
		if (group.isExpanded()) {
			for (int i = 0; i < alls.size(); i++) {
				if (alls.get(i) == group) {
					mAdapter.ExpandOrCollapse(i);
					break;
				}
			}
		}
		for (int i = allsCache.size() - 1; i >= 0; i--) {
			ContactItem c = allsCache.get(i);
			if (c != null && c.parent == group) {
				allsCache.remove(i);
			}
		}
		if (group.getChildren() != null) {
			group.getChildren().clear();
		}
	}

	/**
	 * Copies the listed fields one by one and marks the copy isFromSearch. Fields not named here,
	 * such as telephone and office_phone, keep the defaults of a new ContactItem.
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
		return newContactItem;
	}

	/**
	 * Posts to syncHandler so that the adapter's data is swapped on the handler's thread, even
	 * when the caller is the loader thread.
	 */
	public void refreshTree() {
		syncHandler.sendEmptyMessage(MESSAGE_TO_SYNC);
	}

	/**
	 * @param myGroup
	 *            check the whole group is uncheck ,vice versa
	 * @return false means failing to check the whole group
	 */
	private boolean checkWholeGroup(ContactItem myGroup) {
		// Example: other_phone "5" checks the activity's limit against 4 additions.
		int groupNumber = Integer.parseInt(myGroup.other_phone) - 1;
		Log.i(TAG, "checkWholeGroup " + myGroup.displayname + " groupNumber "
				+ groupNumber);
		// Goes ahead when unchecking, or when adding won't pass the parent's limit. The group's
		// flag flips first, and its children then follow the new state.
		if (myGroup.isChecked || !parent.exceedMaxNum(groupNumber)) {
			myGroup.isChecked = !myGroup.isChecked;
			List<ContactItem> childList = myGroup.getChildren();
			boolean result = true;
			for (ContactItem item : childList) {
				if (item.isGroup) {
					// A sub-group's flag is set to the opposite state so that the recursive toggle
					// lands it on this group's new state.
					item.isChecked = !myGroup.isChecked;
					result = checkWholeGroup(item);
					if (!result) {
						return false;
					}
				} else {
					if (myGroup.isChecked) {
						// Stops partway once the limit is reached. Members already added stay
						// checked, and the member's ancestor groups are unchecked.
						if (parent.isOverMaxNum()) {
							uncheckParentGroup(item);
							return false;
						}
						// A flag changes only when the parent activity accepts the add or removal.
						if (parent.addCheckedList(item)) {
							item.isChecked = true;
						}
					} else {
						if (parent.removeFromList(item)) {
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

		return false;
	}

	/**
	 * @param item
	 *            any contact in group
	 * 
	 *            when the contact is unselect,the parent group unselect too
	 */
	private void uncheckParentGroup(ContactItem item) {
		// Walks up the parent links and clears every enclosing group, up to the root.
		ContactItem group = item.parent;
		if (group != null && group.isGroup) {
			Log.i(TAG, "UnChecked group:" + group.displayname);
			group.isChecked = false;
			uncheckParentGroup(group);
		}
	}

	/**
	 * @param item
	 *            any contact in group
	 * 
	 *            when the contact is select,if all the contacts are select, the
	 *            parent group should select too
	 */
	private void checkParentGroup(ContactItem item) {
		ContactItem group = item.parent;
		Log.i(TAG, " group " + group);
		if (group != null) {
			Log.i(TAG, " group " + group.displayname);
		}
		if (group != null && group.isGroup) {

			boolean isAllChecked = true;
			List<ContactItem> childList = group.getChildren();
			
			Log.i(TAG, "childList size " + childList.size());
			for (ContactItem child : childList) {
				// The user's own row, whose checkbox getView can hide, is skipped so that it
				// doesn't keep the group unchecked.
				if (child.number != null && child.number.equals(app.getCurrentSipProfile().display_name)) {
					continue;
				}
				if (!child.isChecked) {
					isAllChecked = false;
					break;
				}
			}
			Log.i(TAG, "checkParentGroup " + group + " isAllChecked "
					+ isAllChecked);
			if (isAllChecked) {
				group.isChecked = true;
				// A group that becomes fully checked may in turn complete its own parent, so the
				// check recurses upward.
				checkParentGroup(group);
			}

		}
	}

	/**
	 * Shows treeData, which is a snapshot of the fragment's alls. Its expand and collapse methods
	 * edit alls directly and publish the change through refreshTree.
	 */
	public class ChooseTreeAdapter extends BaseAdapter {
		
		private LayoutInflater lif;
		
		private static final String TAG = "ChooseTreeAdapter";
		private static final int DEFAULT_INDENT = 50; // Indentation of tool tree structure
		private Context con;
		private ChooseTreeAdapter oThis;
		private String currentGroup = "";
		/**
		 * Measures the count text so the name's maximum width can leave room for it.
		 */
		private Paint paint;
		private List<ContactItem> treeData;
		/**
		 * A contact row shows the online flag when the string form of its n_uid is in this set.
		 */
		private Set<String> onLineIds = new HashSet<String>();


		public ChooseTreeAdapter(Context context) {
			oThis = this;
			paint = new Paint();
			treeData = new ArrayList<ContactItem>();
			con = context;
			currentGroup = "";
			lif = (LayoutInflater) con
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Copies the list, so later edits to alls reach the screen only at the next sync.
		 */
		public void setTreeData(List<ContactItem> list) {
			treeData.clear();
			treeData.addAll(list);
		}

		public void setCurrentGroup(String group) {
			currentGroup = group;
		}

		/**
		 * expand the tree to level
		 * 
		 * @param level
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
			refreshTree();
		}

		// recursion the tree,return the number of remove nodes
		private int removeNodeCount(ContactItem node) {
			int count = 0;
			if (node != null && !node.isLeaf() && node.isExpanded() == true) {
				for (ContactItem child : node.getChildren()) {
					count += removeNodeCount(child);
				}
				node.setExpanded(false);
				count += node.getChildren().size();
			}

			return count;
		}

		/**
		 * Position indexes into alls. Collapsing removes the counted rows right after it;
		 * expanding inserts the direct children, collapsed, right after it.
		 */
		public void ExpandOrCollapse(int position) {

			ContactItem n = alls.get(position);
			if (n != null) {
				if (!n.isLeaf()) {
					if (n.isExpanded()) {
						int size = removeNodeCount(n);
						Log.i(TAG, "remove node count " + size);
						if (size > 0) {
							// Removing from the highest index down keeps the lower indices valid.
							// Example: position 2 with size 3 removes indices 5, 4 and then 3.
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
				refreshTree();
			}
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
        public View getView(int position, View view, ViewGroup viewGroup) {

            ViewHolder holder;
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

            final ContactItem item = treeData.get(position);
            if (item == null) {
                return view;
            }
            holder.groupName.setText(item.displayname);
            if (item.isGroup) {
                holder.ivGroup.setVisibility(View.VISIBLE);
                holder.ivAvatar.setVisibility(View.GONE);
                holder.ivOnline.setVisibility(View.GONE);
                holder.title.setVisibility(View.GONE);
                // Group rows center the name vertically because they have no title line.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.groupName.getLayoutParams();
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                holder.groupName.setLayoutParams(layoutParams);
                if (groupMode) {
                    holder.groupCount.setText("");
                } else {
                    holder.groupCount.setText("(" + item.other_phone + ")");
                }

                RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) holder.groupCount.getLayoutParams();
                layoutParams1.addRule(RelativeLayout.CENTER_VERTICAL);
                holder.groupCount.setLayoutParams(layoutParams1);
                // The row view is tagged with the member count as an int, while contact rows get
                // -1. other_phone must therefore parse as a number.
                view.setTag(R.id.group_count, Integer.parseInt(item.other_phone));
                if (currentGroup != null) {
                    // currentGroup is parsed as an int and compared with the group's n_uid.
                    if (item.n_uid == Integer.parseInt(currentGroup)) {
                        holder.groupSelect.setVisibility(View.VISIBLE);
                    } else {
                        holder.groupSelect.setVisibility(View.GONE);
                    }
                } else {
                    holder.groupSelect.setVisibility(View.GONE);
                }

                // 展开/折叠的图标显示
                if (item.isExpanded()) {
                    holder.ivGroup.setBackgroundResource(R.drawable.ic_expanded);
                } else {
                    holder.ivGroup.setBackgroundResource(R.drawable.ic_collapsed);
                }
            } else {
                holder.ivGroup.setVisibility(View.GONE);

                view.setTag(R.id.group_count, -1);
                // 非组时显示联系人的号码
                if (inviteType != 100
                        && inviteType != 400) {
                    holder.groupCount.setText(item.mobile);
                } else {
                    holder.groupCount.setText(item.number);
                }

                // With no duty, the name and count are centered. With a duty, the centering rule
                // is removed (rule value 0) so the title line fits. Both branches are needed
                // because recycled rows keep their earlier layout rules.
                if (TextUtils.isEmpty(item.duty)) {
                    holder.title.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.groupName.getLayoutParams();
                    layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    holder.groupName.setLayoutParams(layoutParams);
                    holder.groupName.setSingleLine(true);
                    RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) holder.groupCount.getLayoutParams();
                    layoutParams1.addRule(RelativeLayout.CENTER_VERTICAL);
                    holder.groupCount.setLayoutParams(layoutParams1);
                } else {
                    holder.title.setVisibility(View.VISIBLE);
                    holder.title.setText(item.duty);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.groupName.getLayoutParams();
                    layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, 0);
                    holder.groupName.setLayoutParams(layoutParams);
                    holder.groupName.setSingleLine(true);
                    RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) holder.groupCount.getLayoutParams();
                    layoutParams1.addRule(RelativeLayout.CENTER_VERTICAL, 0);
                    holder.groupCount.setLayoutParams(layoutParams1);
                }

                holder.groupSelect.setVisibility(View.GONE);
                holder.ivAvatar.setVisibility(View.VISIBLE);
                holder.ivAvatar
                        .setImageResource(R.drawable.default_head_icon_round);
                // 添加头像点击事件
                holder.ivAvatar.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String conid = String.valueOf(item.n_uid);
                        Intent intent = new Intent();
                        Bundle myBundelForName = new Bundle();
                        myBundelForName.putString("Key_ID", conid);
                        myBundelForName.putInt("from", 1);
                        myBundelForName.putBoolean("disablecall", true);
                        intent.putExtras(myBundelForName);
                        intent.setClass(parent, ContactDetailActivity.class);
                        parent.startActivity(intent);
                    }
                });
                if (onLineIds.contains(String.valueOf(item.n_uid))) {
                    holder.ivOnline.setVisibility(View.VISIBLE);
                } else {
                    holder.ivOnline.setVisibility(View.GONE);
                }
                // With an image, ImageLoader fetches it by esnhead and uid. Otherwise a default
                // icon is shown with the last two characters of the name; for example, "Anna"
                // shows "na".
                if (item.hasImage) {
                    ImageLoader.getInstance().displayImage(item.n_esnhead,
                            String.valueOf(item.n_uid), holder.ivAvatar,
                            "web contact");
                    holder.tv_logo_name.setText("");
                } else {
                    holder.ivAvatar.setImageResource(item.getDefaultImageRes());
                    if (TextUtils.isEmpty(item.displayname)) {
                        holder.tv_logo_name.setText("");
                    } else if (item.displayname.length() > 2) {
                        holder.tv_logo_name
                                .setText(item.displayname.substring(
                                        item.displayname.length() - 2,
                                        item.displayname.length()));
                    } else {
                        holder.tv_logo_name.setText(item.displayname);
                    }
                }
            }
            // The name's maximum width is MAX_LENTH minus the indentation minus the measured count
            // width. Example: 700 − 30 (level 1) − 60 = 610 pixels.
            paint.setTextSize(holder.groupCount.getTextSize());
            float size = paint.measureText(holder.groupCount.getText()
                    .toString());
            holder.groupName.setMaxWidth(MAX_LENTH
                    - calculateIndentation(item) - (int) size);
            // A contact's checked state is re-read from the parent's selection on every bind, so
            // selections made elsewhere show up here.
            if (!item.isGroup) {
                if (parent.containsId(item)) {
                    item.isChecked = true;
                } else {
                    item.isChecked = false;
                }
            }


            // Because && binds tighter than ||, the checkbox is hidden in two cases. The first is
            // the user's own row outside mode 7, when either national mode is on and the esn
            // matches, or national mode is off. The second is a group row in mode 6.
            if (item.number != null
                    && item.number.equals(app.getCurrentSipProfile().display_name)
                    && parent.getGroupMode() != 7
                    && (IS_NATIONAL_COMPANY_MODE
                    && esnLocal != null
                    && esnLocal.equals(item.n_esnhead)
                    || !IS_NATIONAL_COMPANY_MODE)
                    || parent.getGroupMode() == 6
                    && item.isGroup) {

                // 选择会议成员时，自己的checkbox应该是不可显示的
                holder.groupChecked.setVisibility(View.GONE);
            } else {

                holder.groupChecked.setVisibility(View.VISIBLE);
                // Enabled is reset first because a recycled view may have been disabled for
                // another row.
                holder.groupChecked.setEnabled(true);
                if (item.isChecked) {
                    holder.groupChecked.setChecked(true);
                    if (!item.isGroup
                            && parent.getValue(item)) {
                        holder.groupChecked.setEnabled(false);
                    }
                } else {
                    holder.groupChecked.setChecked(false);
                }
            }

            // The listener is set again on each bind so that it acts on the item currently in this
            // row.
            holder.groupChecked
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            ChooseTreeAdapter.this.OnContactItemCheck(item,
                                    v);
                            mAdapter.notifyDataSetChanged();
                        }
                    });
            // 设置item的Padding
            holder.ll_item_view.setPadding(item.getLevel() * 35 + 5, 3, 3, 3);
            return view;
        }


		/**
		 * Acts only when the checkbox view is visible, so a row whose checkbox is hidden can't be
		 * toggled by clicking the row. When unchecking, the ancestor groups are cleared first. A
		 * group outside groupMode toggles all its members through checkWholeGroup; anything else
		 * is added or removed on its own.
		 */
		private void OnContactItemCheck(ContactItem contact, View view) {
			{

				if (view != null && view.getVisibility() == View.VISIBLE) {
					if (contact.isChecked) {
						uncheckParentGroup(contact);
						if (contact.isGroup && !groupMode) {
							checkWholeGroup(contact);
						} else {
							if (parent.removeFromList(contact)) {
								contact.isChecked = false;
							}
						}
					} else {
						if (contact.isGroup && !groupMode) {
							checkWholeGroup(contact);
						} else {
							if (parent.addCheckedList(contact)) {
								contact.isChecked = true;
								checkParentGroup(contact);
							}
						}

					}

				}

			}

		}

		/**
		 * Example: level 2 gives 2 × 50 × 0.6 = 60 pixels.
		 */
		private int calculateIndentation(ContactItem node) {
			if (node.getLevel() == 0) {
				return 0;
			}
			return (int) (node.getLevel() * DEFAULT_INDENT * 0.6);
		}

		@SuppressWarnings("unused")
		private boolean isGroupIncludeMe(String gid) {
			String[] groups;
			ContactItem account = null;
			if (app.getCurrentSipProfile() != null) {
				account = WebURlUtil.getInstance().getAccountItem();
			}
			if (account != null) {
				groups = account.n_groups.split(",");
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

	}

	/**
	 * Overrides dispatchMessage, so posted messages are handled here directly. MESSAGE_TO_SYNC
	 * copies alls into the adapter and refreshes the list.
	 */
	private Handler syncHandler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {

			switch (msg.what) {
			case MESSAGE_TO_SYNC:
                if (mAdapter != null) {
                    mAdapter.setTreeData(alls);
                    mAdapter.notifyDataSetChanged();
                }
				break;
			case MESSAGE_TO_INIT:
				break;
			case MESSAGE_TO_EXPAND:
				if (mAdapter != null) {
					// Expands the first row only when there is one to expand.
					if(alls.size()>0){
					  mAdapter.ExpandOrCollapse(0);
					}
				}

			default:
				break;
			}
		}

	};

	/**
	 * Clears the flag on every node whose number, mobile or telephone equals the given number, or
	 * whose office_phone does once dashes are removed. Every match is cleared because a contact
	 * can sit under several groups. Example: office "010-1234" matches "0101234".
	 */
	public void unSelectContact(String number) {
		for (ContactItem item : allsCache) {
            if (item == null) {
               continue;
            }
            if (!TextUtils.isEmpty(item.number)
                    && number.equals(item.number)) {
				uncheckParentGroup(item);
				item.isChecked = false;
            } else if (!TextUtils
					.isEmpty(item.mobile)
					&& number.equals(item.mobile)) {
				uncheckParentGroup(item);
				item.isChecked = false;
            } else if (!TextUtils
					.isEmpty(item.telephone)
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
		syncHandler.sendEmptyMessage(MESSAGE_TO_SYNC);
	}

	/**
	 * Uses the same match order as unSelectContact but returns the first match. A null entry ends
	 * the scan.
	 */
	public ContactItem getContactByPhone(String no) {

		ContactItem result = null;
		for (ContactItem item : allsCache) {
			if (item == null)
				break;
			if (!TextUtils.isEmpty(item.number)
					&& no.equals(item.number)) {
				result = item;
				break;
			} else if (!TextUtils
					.isEmpty(item.mobile)
					&& no.equals(item.mobile)) {
				result = item;
				break;
			} else if (!TextUtils
					.isEmpty(item.telephone)
					&& no.equals(item.telephone)) {
				result = item;
				break;
			} else {
				String num = item.office_phone;
				if (TextUtils.isEmpty(num))
					continue;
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
	 * Orders contacts by pinyin, ignoring case.
	 */
	private class MyComparator implements Comparator<ContactItem> {

		@Override
		public int compare(ContactItem s1, ContactItem s2) {

			return s1.pinyin.toLowerCase().compareTo(s2.pinyin.toLowerCase());
		}
	}

    @Override
    public void onDestroy() {

        super.onDestroy();

        Log.i(TAG, "On onDestroy");
        getActivity().unregisterReceiver(groupReceiver);
        if (syncHandler != null) {
            // Pending syncs are dropped so that none runs against the released list. isExit then
            // stops the loader loops at their next check.
            syncHandler.removeCallbacksAndMessages(null);
        }
        isExit = true;
        currentGroup = null;
        view = null;
        lv.setAdapter(null);
        lv.setBackgroundResource(0);
        lv = null;

    }

	/**
	 * A group row expands or collapses. A contact row is toggled through the checkbox found in
	 * that row, then the list is synced.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Log.i(TAG, "TreeAdapter handle ItemClick! " + position);
		ContactItem contact = alls.get(position);
		if (contact.isGroup) {
			if(contact.isExpanded()){
				
			}
			mAdapter.ExpandOrCollapse(position);
		} else {
			mAdapter.OnContactItemCheck(contact,
					view.findViewById(R.id.group_check_flag));

			syncHandler.sendEmptyMessage(MESSAGE_TO_SYNC);
		}
	}

}
