package com.obvaren.emicall.ui.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.obvaren.emicall.R;
import com.obvaren.emicall.models.TreeNodeInfo;
import com.obvaren.emicall.models.TreeStateManager;

import java.util.List;

/**
 * Adapter class for a tree list view. The getView() method of the adapter is
 * <b>final</b>. Adapter operates on wrapper views around the "real" views that
 * contain the data.
 * 
 * @param <T>
 *            Type for associated Id objects for the elements of the tree list.
 *            These are used as Ids for tree elements  and have to have equals() and hashCode() implemented 
 */
public abstract class TreeViewAdapter<T>
	extends BaseAdapter
	implements ListAdapter {
	private static final String TAG = "TreeViewAdapter";

	private boolean isDropDown = false;
	private final Context context;
	private final LayoutInflater layoutInflater;
	private final TreeStateManager<T> treeStateManager;
	private int indentWidth = 0;
	private int indicatorGravity = 0;
	private Drawable leafDrawable;
	private Drawable collapsedDrawable;
	private Drawable expandedDrawable;
	private Drawable backgroundDrawable;
	private boolean collapsible;
	private final int numberOfLevels;
	private int itemPadding;
	private int leafRes = 0;
	private int collapsedRes = 0;
	private int expandedRes = 0;
	private boolean isAutoAdapt=false;
	private int oldMaxLevel=0;
	protected	int maxLevel=0;
	/**
	 * The OnClickListener for the expand/collapse indicator. Delegates the
	 * call to the handleItemClick() method of the TreeViewAdapter instance.
	 */
	private final View.OnClickListener indicatorClickListener =
		new View.OnClickListener() {
			/**
			 * Gets called when a click on the expand/collapse indicator occurs.
			 */
			@Override
			public void onClick(final View view) {
				// The tag is the node id that populateTreeItem sets on the indicator image, so the
				// cast back to T matches.
				@SuppressWarnings("unchecked")
				T id = (T) view.getTag();
				handleItemClick(view, id);
			}
		};


	/**
	 * Creates a new TreeViewAdapter instance for a given TreeStateManager and a
	 * given number of levels in the tree.
	 * 
	 * @param activity
	 *            A reference to the owning activity of the TreeListView.
	 * @param treeStateManager
	 *            An instance of a class implementing the TreeStateManager
	 *            interface.
	 * @param numberOfLevels
	 *            The number of levels in the tree, e.g. 3.
	 */
	public TreeViewAdapter(final Context activity,
			final TreeStateManager<T> treeStateManager,
			final int numberOfLevels) {
		this.context = activity;
		this.treeStateManager = treeStateManager;
		this.layoutInflater = LayoutInflater.from(activity);
		this.numberOfLevels = numberOfLevels;

		this.collapsedDrawable = null;
		this.expandedDrawable = null;

		// Three dp converted to pixels for the current display; at density 2.0 this gives 6 px on
		// each side of an item.
		this.itemPadding =
			(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
				activity.getResources().getDisplayMetrics());
	}
	/**
	 * return is drop  selected
	 * @return
	 */
	public boolean isDropDown() {
		return isDropDown;
	}
	/**
	 * set is drop or not
	 * @param isDropDown
	 */
	public void setDropDown(boolean isDropDown) {
		this.isDropDown = isDropDown;
	}
	public Context getContext() {
		return context;
	}

	/**
	 * Get the tree state manager instance that is associated with this adapter.
	 * 
	 * @return The tree state manager instance.
	 */
	protected TreeStateManager<T> getManager() {
		return treeStateManager;
	}

	/**
	 * Method that gets called when the expand/collapse indicator of a list item
	 * gets clicked. Override this method if you need to handle item clicks
	 * different from the default methods.
	 * 
	 * @param id
	 *            The id of the tree node that was clicked
	 */
	protected void expandCollapse(final T id) {
		// Nodes without children are left unchanged. Expanding opens only the direct children,
		// while collapsing closes the whole subtree under the node.
		TreeNodeInfo<T> info = treeStateManager.getNodeInfo(id);

		if (info.isWithChildren()) {
			if (info.isExpanded()) {
				treeStateManager.collapseChildren(id);
			}
			else {
				treeStateManager.expandDirectChildren(id);
			}
		}
	}
	
	/** Computes the deepest level among the visible nodes. */
	protected void getMaxLevel(){
		// Writes the result into maxLevel instead of returning it. An empty visible list leaves it
		// at 0.
		List<T> lt=treeStateManager.getVisibleList();
		
		maxLevel=0;
		for (int i = 0, len = lt.size(); i < len; i++) {
			TreeNodeInfo<T> info = treeStateManager.getNodeInfo(lt.get(i));
			int level=info.getLevel();
			if(level>maxLevel)
				maxLevel=level;
		}
	}
	
	/**
	 * get is auto adapt view
	 * @return
	 */
	public boolean isAutoAdapt() {
		return isAutoAdapt;
	}
	/**
	 * set is auto adapt view
	 * @param isAutoAdapt
	 */
	public void setAutoAdapt(boolean isAutoAdapt) {
		this.isAutoAdapt = isAutoAdapt;
	}
	/**
	 * get item padding
	 * @return
	 */
	protected int getItemPadding() {
		return itemPadding;
	}
	/**
	 * cal IndentWidth
	 */
	private void calculateIndentWidth(){
		// The indent only grows here: it becomes at least the wider of the expanded and collapsed
		// indicators. The leaf drawable is not counted.
		if (this.expandedDrawable != null) {
			this.indentWidth =  Math.max(this.getIndentWidth(), this.expandedDrawable.getIntrinsicWidth());
		}
		if (this.collapsedDrawable != null) {
			this.indentWidth = Math.max(this.getIndentWidth(), this.collapsedDrawable.getIntrinsicWidth());
		}
	}
	

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void registerDataSetObserver(final DataSetObserver observer) {
		// Observers are held by the tree state manager, not by BaseAdapter, so list changes must
		// be signalled through the manager.
		this.treeStateManager.registerDataSetObserver(observer);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void unregisterDataSetObserver(final DataSetObserver observer) {
		this.treeStateManager.unregisterDataSetObserver(observer);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getCount() {
		return this.treeStateManager.getVisibleCount();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object getItem(final int position) {
		// Returns the row id from getItemId as a boxed long, not the tree id; use getTreeId for
		// that.
		return getItemId(position);
	}

	/**
	 * Get the tree id for a given position (row) of the list.
	 * 
	 * @param position
	 *            The position of the row in the list (0 will be the first item)
	 * @return The id of the visible tree node at that position
	 */
	public T getTreeId(final int position) {
		// Position must lie in 0..getCount()-1, or the list lookup throws.
		return this.treeStateManager.getVisibleList().get(position);
	}

	/**
	 * Get TreeNodeInfo for a given position (row) of the list.
	 * 
	 * @param position
	 *            The position of the row in the list (0 will be the first item)
	 * @return A TreeNodeInfo object corresponding to the row indicated by the
	 *         position parameter
	 */
	public TreeNodeInfo<T> getTreeNodeInfo(final int position) {
		return this.treeStateManager.getNodeInfo(getTreeId(position));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean hasStableIds() {
		// Declaring stable ids requires getItemId to give the same id to the same node across
		// changes of the visible list.
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getItemViewType(final int position) {
		// The level is used as the view type, so every level must lie in 0..numberOfLevels-1 to
		// stay below getViewTypeCount.
		return getTreeNodeInfo(position).getLevel();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getViewTypeCount() {
		return this.numberOfLevels;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isEmpty() {
		return getCount() == 0;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isEnabled(final int position) {
		return true;
	}

	/**
	 * Get the ID of the layout that should be used for the expand/collapse
	 * indicator in each item. If some special behaviour is required, this
	 * method may be overriden. Make sure to include an ImageView with ID
	 * treeview_list_item_image in your layout.
	 * 
	 * @return The ID of the layout for the expand/collapse indicator.
	 */
	protected int getTreeListItemWrapperId() {
		return R.layout.tree_list_item_wrapper;
	}

	/** Width of the item content, without indentation and padding. */
	protected abstract int getLayoutWidth();

	/**
	 * For example, a layout width of 200, an indent of 30, a maxLevel of 2, collapsible rows and a
	 * padding of 6 give 200 + 30*3 + 12 = 302.
	 */
	protected int getItemWidth() {
		int indentWidth = getIndentWidth();
		int additionalLevel = isCollapsible() ? maxLevel + 1 : maxLevel;
		return getLayoutWidth() + (indentWidth * additionalLevel) + this.itemPadding * 2;
	}
	
	@Override
	public final View getView(final int position, final View convertView,
			final ViewGroup parent) {

		TreeNodeInfo<T> nodeInfo = getTreeNodeInfo(position);
		// maxLevel is recomputed only when row 0 is bound. Rows bound earlier in the same pass use
		// the previous value.
		if(position==0&&isAutoAdapt)
			getMaxLevel();
		View toReturn = null;
		// If we don't have a view to re-use we have to create a completely new
		// view hierarchy
		if (convertView == null || (isAutoAdapt&&maxLevel!=this.oldMaxLevel)) {
			// A changed deepest level also forces a new hierarchy, so the recycled row is not
			// reused.
			View view = this.layoutInflater.inflate(getTreeListItemWrapperId(), null);
			// Recording the level here means only the first row bound after a change is rebuilt;
			// later rows reuse convertView again.
			oldMaxLevel=this.maxLevel;

			View childView = getNewChildView(nodeInfo);
			toReturn =
				populateTreeItem(view, childView, nodeInfo, true);
		}
		else {
			View view = convertView;

			// In a reused wrapper the real item view is the first child of the frame, added when
			// the wrapper was created.
			FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.treeview_list_item_frame);
			View childView = frameLayout.getChildAt(0);
			// The return value of updateView is not used, so the child must be updated in place.
			updateView(childView, nodeInfo);

			toReturn = populateTreeItem(view, childView, nodeInfo, false);
		}	

		return toReturn;
	}

	/**
	 * Create a new view for the row indicated by the nodeInfo parameter.
	 * 
	 * @param nodeInfo
	 *            Node info for the row for which the view should be generated
	 * @return A new view hierarchy representing the row
	 */
    public abstract View getNewChildView(final TreeNodeInfo<T> nodeInfo);

	/**
	 * Update a given view (re-use old view during scrolling of the list).
	 * 
	 * @param view
	 *            The view to be updated
	 * @param nodeInfo
	 *            The node info to get the data from
	 * @return The updated view hierarchy representing the row
	 */
    public abstract View updateView(final View view,
			final TreeNodeInfo<T> nodeInfo);
	/**
	 * Populate the list item wrapper with the content from the real item view.
	 * This is the view that was filled by getNewChildView() or updateView().
	 * 
	 * @param parent
	 *            The wrapper view
	 * @param childView
	 *            The view filled by getNewChildView() or updateView()
	 * @param nodeInfo
	 *            The node info for the row that should be populated
	 * @param createExpandCollapseIndicator
	 *            true if childView is new and has to be added to the wrapper,
	 *            false if it is already contained in the wrapper
	 * @return The wrapper view with populated contents
	 */
	public final View populateTreeItem(final View parent, final View childView,
			final TreeNodeInfo<T> nodeInfo,
			final boolean createExpandCollapseIndicator) {
		
		LinearLayout linearLayout = (LinearLayout) parent.findViewById(R.id.ll_tree_view_item);
		// The left padding of 5 is in raw pixels, not dp.
		linearLayout.setPadding(5, 0, 0, 0);
		if (createExpandCollapseIndicator) {
			linearLayout.setTag(R.id.ll_tree_view_item, linearLayout.getBackground());
		}
		
		// An Integer colour in the group_select tag replaces the row background; otherwise the
		// row's original background is restored.
		if (childView.getTag(R.id.group_select) != null) {
			int color = ((Integer) childView.getTag(R.id.group_select)).intValue();
			linearLayout.setBackgroundDrawable(null);
			linearLayout.setBackgroundColor(color);
		}
		else {
			linearLayout.setBackgroundDrawable((Drawable) linearLayout.getTag(R.id.ll_tree_view_item));
			linearLayout.setPadding(5, 0, 0, 0);
		}
		
		LinearLayout layout =
			(LinearLayout) parent.findViewById(R.id.treeview_list_item_image_layout);
		LinearLayout.LayoutParams layoutParams =
			(LinearLayout.LayoutParams) layout.getLayoutParams();

		int drawable = this.getDrawable(nodeInfo);
		// When no indicator is chosen, a child with a non-negative group_count still gets the
		// collapsed icon, including a count of 0.
		if (drawable == 0 && childView.getTag(R.id.group_count) != null) {
			int childCount = ((Integer) childView.getTag(R.id.group_count)).intValue();

			if (childCount >= 0) {
				drawable = R.drawable.ic_collapsed;
			}
		}
		Drawable drawableImage = null;
		if (drawable != 0) {
			drawableImage = this.context.getResources().getDrawable(drawable);
		}

		int indentation = calculateIndentation(nodeInfo);
		// The width is the indentation plus the icon width; for example, level 2 with an indent of
		// 30 gives 36 plus the icon.
		layoutParams.width = indentation  + (drawable != 0 
			? drawableImage.getIntrinsicWidth() : 0);
		layout.setGravity(this.indicatorGravity);

		ImageView image = (ImageView) parent.findViewById(R.id.treeview_list_item_image);
		image.setImageResource(drawable);
		image.setScaleType(ImageView.ScaleType.CENTER);
		// The tag lets indicatorClickListener find the node that was clicked.
		image.setTag(nodeInfo.getId());
		// The image is hidden first and shown only when there is an icon, so a recycled row does
		// not keep the previous state.
		image.setVisibility(View.GONE);
		if (drawable  != 0 ) {
			image.setVisibility(View.VISIBLE);
			image.setOnClickListener(this.indicatorClickListener);
		}
		else {
			// The listener is cleared so a recycled row without an indicator cannot toggle a node.
			image.setOnClickListener(null);
		}

		parent.setTag(nodeInfo.getId());
		FrameLayout frame =
			(FrameLayout) parent.findViewById(R.id.treeview_list_item_frame);

		// True only for a new child view. Adding a reused child again would throw, because it
		// already has the frame as its parent.
		if (createExpandCollapseIndicator) {
			FrameLayout.LayoutParams childParams =
				new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			frame.addView(childView, childParams);
		}
		frame.setTag(nodeInfo.getId());
		return parent;
	}

	protected int calculateIndentation(final TreeNodeInfo<T> nodeInfo) {
		// Level 0 gets no indent; otherwise the indent is indentWidth * level * 0.6, truncated.
		// For example, an indent of 30 at level 3 gives 54.
		int indentWidth =  (int)(nodeInfo.getLevel() == 0 ? 0 : this.getIndentWidth() * nodeInfo.getLevel() * 0.6) ;
		
		return indentWidth;
	}

	/**
	 * This method determines which expand/collapse drawable should be used for
	 * a given tree node. Override this method if you need further special
	 * handling.
	 * 
	 * @param nodeInfo
	 *            Node info for the item for which an expand/collapse indicator
	 *            needs to be drawn
	 * @return the drawable resource id to draw
	 */
	protected int getDrawable(final TreeNodeInfo<T> nodeInfo) {
		// The drawables set through the setters act only as switches; the returned ids are always
		// the built-in resources, with white variants in drop-down mode.
		int drawable =  0;
		// When the adapter is not collapsible, every node gets the leaf icon, even if it has
		// children.
		if ((!nodeInfo.isWithChildren()) || !this.collapsible) {
			if (this.leafDrawable != null) {
				drawable= isDropDown ? R.drawable.ic_background_white : R.drawable.minimum_icon;
			}
		}
		else if (nodeInfo.isExpanded()) {
			if (this.expandedDrawable != null) {
				drawable = isDropDown ? R.drawable.ic_expanded_white : R.drawable.ic_expanded;
			}
		}
		else {
			if (this.collapsedDrawable != null) {
				drawable = isDropDown ? R.drawable.ic_collapsed_white : R.drawable.ic_collapsed;
			}
		}
		return drawable;
	}

	/**
	 * Specify the horizontal gravity of the expand/collapse indicator. See
	 * android.view.Gravity for possible values.
	 * 
	 * @param indicatorGravity
	 *            The horizontal gravity for the expand/collapse indicator
	 */
	public void setIndicatorGravity(final int indicatorGravity) {
		this.indicatorGravity = indicatorGravity;
	}

	/**
	 * Enables the indicator for collapsed items that have children. Its width
	 * also counts toward the indentation width.
	 * 
	 * @param collapsedDrawable
	 *            The drawable for collapsed list items
	 */
	public void setCollapsedDrawable(final Drawable collapsedDrawable) {
		this.collapsedDrawable = collapsedDrawable;
		// The indent width is recomputed because it must cover the widest indicator.
		calculateIndentWidth();
	}
	
	/**
	 * Enables the indicator for expanded items with children. Its width
	 * also counts toward the indentation width.
	 * 
	 * @param expandedDrawable
	 *            The drawable for expanded list items
	 */
	public void setExpandedDrawable(final Drawable expandedDrawable) {
		this.expandedDrawable = expandedDrawable;
		 
		calculateIndentWidth();
	}

	/**
	 * Enables the indicator for items that do not show an expand/collapse
	 * indicator.
	 * 
	 * @param leafDrawable
	 *            The drawable for list items without children
	 */
	public void setLeafDrawable(final Drawable leafDrawable) {
		this.leafDrawable = leafDrawable;
		 
		// The leaf drawable does not affect the indent, since calculateIndentWidth ignores it.
		calculateIndentWidth();
	}

	public void setBackgroundDrawable(final Drawable backgroundDrawable) {
		this.backgroundDrawable = backgroundDrawable;
		
	}
	
	/**
	 * Set the width for the expand/collapse indicator that will be used to indent child items
	 * @param indentWidth
	 */
	public void setIndentWidth(int indentWidth) {
		this.indentWidth = indentWidth;
		// The value is raised to the width of the expanded or collapsed indicator if that is
		// wider.
		calculateIndentWidth();
	}

	/**
	 * Sets whether items with children show an expand/collapse indicator.
	 * 
	 * @param collapsible
	 *            Defines if items with children may be expanded and collapsed
	 */
	public void setCollapsible(final boolean collapsible) {
		// This also changes getItemWidth, which adds one more indent for collapsible trees.
		this.collapsible = collapsible;
	}

	/**
	 * Specifies whether items with children show an expand/collapse indicator.
	 * 
	 * @return true if items with children may be expanded and collapsed, false otherwise.
	 */
	public boolean isCollapsible() {
		return this.collapsible;
	}

	/**
	 * Perform a refresh of the tree list.
	 */
	public void refresh() {
		this.treeStateManager.refresh();
	}

	/**
	 * Get the indentation width specified for this adapter
	 * 
	 * @return The indentation width in pixel
	 */
	protected int getIndentWidth() {
		return this.indentWidth;
	}

	/**
	 * This method is called when the expand/collapse indicator of an item is
	 * clicked. The expandCollapse() method will be called by default.
	 * 
	 * @param view
	 *            The expand/collapse indicator which was clicked
	 * @param id
	 *            The id of the item for which the handling is requested
	 */
	public void handleItemClick(final View view, final Object id) {
		// The id comes from the indicator's view tag.
		@SuppressWarnings("unchecked")
		final T idAsT = (T) id;
		expandCollapse(idAsT);
	}
	
}
