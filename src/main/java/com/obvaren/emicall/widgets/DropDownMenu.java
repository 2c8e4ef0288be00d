/*
 * Shows a popup holding a tree list of groups, rooted at one synthetic node named after the
 * enterprise. Build it with the constructor, then call initGroup before showing, since the tree
 * manager stays empty until then. initGroup fills the manager from the group store, attaches a
 * fresh adapter and restores expansion. Rows are drawn by the inner adapter, which reads
 * currentNodeGid to mark the current group. A click listener set through setOnItemClickListener
 * should call handTreeAdapterClick; only then do getSelected and getChildGroup hold that click's
 * result.
 */
package com.obvaren.emicall.widgets;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obvaren.emicall.EmiCallApplication;
import com.obvaren.emicall.R;
import com.obvaren.emicall.db.DBHelper;
import com.obvaren.emicall.models.InMemoryTreeStateManager;
import com.obvaren.emicall.models.TreeNodeInfo;
import com.obvaren.emicall.models.TreeStateManager;
import com.obvaren.emicall.models.WebContactInfo;
import com.obvaren.emicall.models.WebGroup;
import com.obvaren.emicall.models.WebGroupInfo;
import com.obvaren.emicall.ui.adapters.TreeViewAdapter;
import com.obvaren.emicall.utils.Log;
import com.obvaren.emicall.utils.PreferencesProviderWrapper;
import com.obvaren.emicall.view.TreeListView;

import java.util.Comparator;
import java.util.List;

public class DropDownMenu {

	private static final String TAG = DropDownMenu.class.getSimpleName();
	/**
	 * GID of the synthetic root, and also the PID that marks a group as a direct child of it.
	 */
	private static final String COMPANY_GROUP_ID = "0";
	/**
	 * GID of the synthetic "no department" node; updateView checks it to show the count of
	 * contacts that have no group.
	 */
	private static final String UNSORT_DEPARTMENT_ID = "999999999";
	private PopupWindow popupWindow;
	/**
	 * These are static, so every new menu changes them for all instances; LIST_WIDTH is set to 300
	 * times the density on each construction (600 with density 2, and so on).
	 */
	private static int MAX_LENTH = 450, LIST_WIDTH = 300;
	private TreeListAdatper mAdatper;
	/**
	 * currentNodeGid picks the row that gets the selection icon; selectedNode is set only by
	 * handTreeAdapterClick.
	 */
	private String currentNodeGid = null, selectedNode;
	/**
	 * Comma-joined GIDs built by handTreeAdapterClick; it is null until the first click.
	 */
	private StringBuilder childNode;
	private TreeStateManager<WebGroup> manager;
	private TreeListView lv;
	private Context context;

	/**
	 * w and h size the popup; MAX_LENTH becomes w - 160 (w = 720 gives 560).
	 */
	public DropDownMenu(Context context, String currentGroupId, int w, int h, float density) {

		this.context = context;
		this.currentNodeGid = currentGroupId;
		View view = LayoutInflater.from(context).inflate(R.layout.drop_down_menu, null);

		popupWindow = new PopupWindow(view, w, h);
		MAX_LENTH = w - 160;
		LIST_WIDTH = (int) (300 * density);
		lv = (TreeListView) view.findViewById(R.id.lv_group);
		manager = new InMemoryTreeStateManager<WebGroup>();
	}

	/**
	 * Clears and rebuilds the tree each call, so it can be run again to refresh the menu.
	 */
	public void initGroup() {
		// A group is added only when its parent is already in the tree, so a parent must come
		// before its children in this list. Otherwise the group is skipped, and so are its
		// descendants.
		List<WebGroup> allGroups = WebGroupInfo.getInstance().getSortedWebGroupList(COMPANY_GROUP_ID);
		manager.clear();
		WebGroup all = new WebGroup();
		EmiCallApplication app = (EmiCallApplication) context.getApplicationContext();
		all.Name = app.getEnterpriseName();
		all.GID = COMPANY_GROUP_ID;
		all.level = "0";
		all.PID = "-1";
		all.oid = "1";
		manager.addAfterChild(null, all, null);
		for (WebGroup item : allGroups) {
			String PID = item.PID;
			// A group with no PID becomes another top-level node beside the synthetic root.
			if (PID == null) {
				manager.addAfterChild(null, item, null);
				continue;
			}
			if (PID.equals(COMPANY_GROUP_ID))
				manager.addAfterChild(all, item, null);
			else {
				WebGroup parent = WebGroupInfo.getInstance().getWebGroup(item.PID);
				if (manager.isInTree(parent)) {
					manager.addAfterChild(parent, item, null);
				}

			}
		}

		// The "no department" node is added only when at least one real group exists and the
		// database has at least one ungrouped contact.
		if (allGroups.size() > 0) {
			int accounts = countNoDeptContacts();
			if (accounts > 0) {
				WebGroup unSortGroup = new WebGroup();
				unSortGroup.Name = context.getResources().getString(R.string.no_department_group);
				unSortGroup.GID = UNSORT_DEPARTMENT_ID;
				unSortGroup.level = "1";
				unSortGroup.PID = "0";
				unSortGroup.oid = "999";
				// Appended after the root's existing children, so it shows last under the root.
				manager.addAfterChild(all, unSortGroup, null);

			}
		}

		mAdatper = new TreeListAdatper(context, manager, 1);
		lv.setAdapter(mAdatper);
		mAdatper.setDropDown(true);
		mAdatper.setCollapsedDrawable(context.getResources().getDrawable(R.drawable.ic_collapsed_white));
		mAdatper.setExpandedDrawable(context.getResources().getDrawable(R.drawable.ic_expanded_white));
		mAdatper.setLeafDrawable(context.getResources().getDrawable(R.drawable.ic_background_white));
		if (all != null) {
			manager.expandDirectChildren(all);
		}
		// Stays true only when no loaded group carries an expanded flag. Those flags are set by
		// expandCollapse and expandCurrentDept.
		boolean isInCurrentGroup = true;
		for (WebGroup item : allGroups) {
			if (item.isExpanded() == true) {

				manager.expandDirectChildren(item);
				isInCurrentGroup = false;
			}
		}
		// Nothing was expanded before: open the path to the current group
		if (isInCurrentGroup) {
			this.expandCurrentDept(currentNodeGid);
		}
	}

	public void showAsDropDown(View parent) {
		Log.i(TAG, "window width:" + popupWindow.getWidth() + ",height:" + popupWindow.getHeight());
		// Centres the popup under the anchor: an anchor 1080 wide and a popup 720 wide give 180. A
		// popup wider than the anchor gives a negative offset.
		int offX = (parent.getWidth() - popupWindow.getWidth()) / 2;
		// A background drawable is set so the popup reacts to outside touches and the back key.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAsDropDown(parent, offX, context.getResources().getDimensionPixelSize(R.dimen.popmenu_yoff));
		popupWindow.setFocusable(true);
		// setFocusable is called after showing, so update() is needed for it to take effect.
		popupWindow.update();
	}

	public void dismiss() {
		popupWindow.dismiss();
	}

	/**
	 * Returns 0 when the cursor is null. updateView also calls this each time it draws the "no
	 * department" row, which runs a query every time.
	 */
	private int countNoDeptContacts() {
		int ret = 0;

		Cursor mCursor = DBHelper.getInstance().fetchUnGroupContacts();
		if (mCursor != null) {
			ret = mCursor.getCount();
			mCursor.close();
		}
		return ret;
	}

	/**
	 * Recurses through PID: it expands the group, then its parent, and so on up until a lookup
	 * returns null.
	 */
	private void expandCurrentDept(String gid) {
		WebGroup item = WebGroupInfo.getInstance().getWebGroup(gid);
		if (item != null) {
			manager.expandDirectChildren(item);
			item.setExpanded(true);
			String PID = item.PID;

			if (PID != null) {
				this.expandCurrentDept(PID);
			}
		}

	}

	/**
	 * Depth-first pre-order, each GID followed by a comma: children A (with child C) and B give
	 * "A,C,B,".
	 */
	private void getAllChildrenNode(WebGroup expandNode) {
		List<WebGroup> children = manager.getChildren(expandNode);
		for (WebGroup item : children) {
			childNode.append(item.GID);
			childNode.append(",");
			getAllChildrenNode(item);
		}
	}

	public String getSelected() {
		return selectedNode;
	}

	public String getChildGroup() {
		return childNode.toString();
	}

	public void setCurrentGroup(String gid) {
		this.currentNodeGid = gid;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		lv.setOnItemClickListener(listener);
	}

	/**
	 * position indexes the visible list, so it must be the position the list view passed to the
	 * click listener. For group 5 with children 7 and 8, the result is "7,8,5" when sub-groups are
	 * included and "5" when they are not.
	 */
	public void handTreeAdapterClick(View view, int position) {
		WebGroup item = (WebGroup) manager.getVisibleList().get(position);
		selectedNode = item.GID;
		childNode = new StringBuilder();
		boolean including = new PreferencesProviderWrapper(context).getBoolean(
				"including_sub_group", false);
		if (including) {
			getAllChildrenNode(item);
		}
		childNode.append(item.GID);
	}

	/**
	 * Orders by PID as strings, so "10" sorts before "9", then by numeric oid within the same
	 * parent. It returns 0 when either PID is null, and parseInt throws on an oid that is not
	 * numeric.
	 */
	private class GroupComparator implements Comparator<WebGroup> {
		@Override
		public int compare(WebGroup object1, WebGroup object2) {
			if (object1.PID != null && object2.PID != null) {
				if (object1.PID.equals(object2.PID)) {
					return (Integer.parseInt(object1.oid) - Integer.parseInt(object2.oid));
				} else {
					return object1.PID.compareTo(object2.PID);
				}
			}
			return 0;

		}
	}

	class TreeListAdatper extends TreeViewAdapter<WebGroup> {

		/**
		 * Both are cached; 0 means not computed yet.
		 */
		private int minItemW = 0, layoutW = 0;

		public TreeListAdatper(Context context, TreeStateManager<WebGroup> treeStateManager, int numberOfLevels) {
			super(context, treeStateManager, numberOfLevels);
		}

		@Override
		public long getItemId(int position) {
			// Row ids come from WebGroup.hashCode, so they are only as stable as that hash.
			return getTreeId(position).hashCode();
		}

		/**
		 * Every row is at least as wide as the screen in pixels.
		 */
		protected int getItemWidth() {
			if (minItemW == 0) {
				minItemW = context.getResources().getDisplayMetrics().widthPixels;
			}
			int itemW = super.getItemWidth();
			if (itemW < minItemW) {
				itemW = minItemW;
			}

			return itemW;
		}

		protected int getLayoutWidth() {
			// 200 dp, which is 400 px at density 2.
			if (layoutW == 0)
				layoutW = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, getContext()
						.getResources().getDisplayMetrics());
			return layoutW;
		}

		@Override
		public View getNewChildView(TreeNodeInfo<WebGroup> treeNodeInfo) {
			View view = LayoutInflater.from(getContext()).inflate(R.layout.tree_lv_item, null);
			ViewHolder holder = new ViewHolder();
			holder.groupName = (TextView) view.findViewById(R.id.group_name);
			holder.groupCount = (TextView) view.findViewById(R.id.group_count);
			holder.groupSelect = (ImageView) view.findViewById(R.id.group_select);
			holder.groupMessage = (ImageView) view.findViewById(R.id.group_message);
			view.setTag(holder);
			return updateView(view, treeNodeInfo);
		}

		@Override
		public View updateView(View view, TreeNodeInfo<WebGroup> treeNodeInfo) {
			ViewHolder holder = (ViewHolder) view.getTag();
			WebGroup checkGroup = treeNodeInfo.getId();
			holder.groupName.setText(checkGroup.Name);
			// The root shows the total contact count, the "no department" node shows the database
			// count, and any other group shows its own count.
			if (checkGroup.GID.equals(COMPANY_GROUP_ID)) {
				holder.groupCount.setText("(" + WebContactInfo.getInstance().getSize() + ")");
			} else if (checkGroup.GID.equals(UNSORT_DEPARTMENT_ID)) {
				holder.groupCount.setText("(" + countNoDeptContacts() + ")");
			} else {
				holder.groupCount.setText("(" + checkGroup.getCount() + ")");
			}

			// Name width is half the list width (150 times the density) less indentation; it can
			// turn negative on deep nodes.
			int nodeW = LIST_WIDTH / 2 - calculateIndentation(treeNodeInfo);
			holder.groupName.setMaxWidth(nodeW);
			holder.groupName.setTextColor(Color.rgb(255, 255, 255));
			holder.groupCount.setTextColor(Color.rgb(255, 255, 255));
			holder.groupMessage.setVisibility(View.GONE);
			// With no current group set, no row gets the selection icon.
			boolean isCurrGroup = currentNodeGid == null ? false : checkGroup.GID.equals(currentNodeGid);

			if (isCurrGroup) {
				holder.groupSelect.setVisibility(View.VISIBLE);
				// Stores a colour under the group_select tag key: black for the current row,
				// transparent for the rest.
				view.setTag(R.id.group_select, context.getResources().getColor(R.color.black));
			} else {
				holder.groupSelect.setVisibility(View.INVISIBLE);
				view.setTag(R.id.group_select, context.getResources().getColor(R.color.transparent));
			}

			return view;
		}

		@Override
		public void handleItemClick(View view, Object id) {
			super.handleItemClick(view, id);
		}

		@Override
		protected void expandCollapse(WebGroup id) {
			super.expandCollapse(id);
			// Toggled after super, so the next initGroup can reopen the groups the user left
			// expanded.
			id.setExpanded(!id.isExpanded());

		}

		class ViewHolder {
			TextView groupName, groupCount;
			ImageView groupSelect, groupMessage;
		}
	}

}
