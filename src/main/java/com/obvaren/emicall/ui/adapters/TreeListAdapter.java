/*
 * Base list adapter that shows a tree held by a TreeStateManager as a flat list of its visible
 * nodes. Count, items and data-set observers all go through the state manager, so expanding or
 * collapsing there updates the list. getView wraps each node view, built by a subclass, in a frame
 * with an indented indicator image. Tapping that image reaches onItemTagClicked through
 * TreeItemClickListener and toggles the node. Subclasses provide createNodeView, convertNodeView
 * and getItemId.
 */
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
 * Subclasses must implement getItemId, which getItem also relies on.
 */
public abstract class TreeListAdapter<T> extends BaseAdapter implements
        ListAdapter {

    private boolean whiteTheme = false;
    /**
     * The width of one indent level in pixels. It only grows: it becomes the widest expanded or
     * collapsed icon, or at least 50 after useWideIndent.
     */
    private int indentWidth = 0;
    private int indentStep = 0;
    private int iconGravity = 0;
    private int unusedCounterI = 0;
    private int unusedCounterJ = 0;
    private int unusedCounterK = 0;
    /**
     * When true, getView recomputes the deepest visible level at position 0 and discards recycled
     * rows after that level changes.
     */
    private boolean measureLevels = false;
    /**
     * The maxLevel value in force when the last wrapper was inflated; getView compares it against
     * maxLevel to decide reuse.
     */
    private int lastMeasuredLevel = 0;
    private final Context context;
    private final LayoutInflater inflater;

    /**
     * The collapsed, expanded and leaf icons only decide whether an indicator is shown and how
     * wide the indent is; the image drawn always comes from fixed drawable resources.
     */
    private Drawable collapsedIcon;
    private Drawable expandedIcon;
    private Drawable leafIcon;
    protected int maxLevel = 0;
    private final TreeStateManager<T> stateManager;
    private boolean indicatorEnabled;

    private final int viewTypeCount;

    public TreeListAdapter(Context context, TreeStateManager<T> treeStateManager) {
        this.context = context;
        this.stateManager = treeStateManager;
        inflater = LayoutInflater.from(context);
        viewTypeCount = 1;
        collapsedIcon = null;
        expandedIcon = null;
        indentStep = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, context.getResources().getDisplayMetrics());
    }

    public final Context getContext() {
        return context;
    }

    /**
     * A node without children is left alone. An expanded node is collapsed, and a collapsed one
     * opens only its direct children, so deeper levels stay closed.
     */
    protected void toggleNode(T nodeId) {
        TreeNodeInfo<T> nodeInfo = stateManager.getNodeInfo(nodeId);
        if (!nodeInfo.isWithChildren()) {
            return;
        }
        if (nodeInfo.isExpanded()) {
            stateManager.collapseChildren(nodeId);
        } else {
            stateManager.expandDirectChildren(nodeId);
        }
    }

    public final void setMeasureLevels(boolean flag) {
        measureLevels = flag;
    }

    /**
     * The leaf icon is not counted here, so setLeafIcon leaves the indent width as it was.
     */
    private void updateIndentWidth() {
        if (expandedIcon != null) {
            indentWidth = Math.max(indentWidth, expandedIcon.getIntrinsicWidth());
        }
        if (collapsedIcon != null) {
            indentWidth = Math.max(indentWidth, collapsedIcon.getIntrinsicWidth());
        }
    }

    /**
     * Observers are registered with the state manager rather than the base adapter, so the list is
     * told when the state manager's tree changes.
     */
    public void registerDataSetObserver(DataSetObserver observer) {
        stateManager.registerDataSetObserver(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        stateManager.unregisterDataSetObserver(observer);
    }

    public int getCount() {
        return stateManager.getVisibleCount();
    }

    public Object getItem(int position) {
        // Returns the boxed value of the subclass's getItemId for this position.
        return getItemId(position);
    }

    public final T getItemAt(int position) {
        // The position indexes the state manager's list of visible nodes, so it must be below
        // getCount().
        return stateManager.getVisibleList().get(position);
    }

    private TreeNodeInfo<T> getNodeInfoAt(int position) {
       return stateManager.getNodeInfo(getItemAt(position));
    }

    public boolean hasStableIds() {
        return true;
    }

    public int getItemViewType(int position) {
       // Reports the node's depth as its view type.
       return getNodeInfoAt(position).getLevel();
    }

    public int getViewTypeCount() {
        return viewTypeCount;
    }

    public boolean isEmpty() {
        return getCount() == 0;
    }

    public boolean areAllItemsEnabled() {
        return true;
    }

    public boolean isEnabled(int position) {
        return true;
    }

    public final View getView(int pos, View convertView, ViewGroup viewGroup) 
    {
        TreeNodeInfo<T> nodeInfo = getNodeInfoAt(pos);
        // recompute the deepest visible level; views are re-inflated when it changes
        if (pos == 0 && measureLevels) {
            List<T> visibleList = stateManager.getVisibleList();
            maxLevel = 0;
            for (int j = 0; j < visibleList.size(); j++) {
                T visibleId = visibleList.get(j);
                TreeNodeInfo<T> visibleNodeInfo = stateManager.getNodeInfo(visibleId);
                if (visibleNodeInfo.getLevel() > maxLevel) {
                    maxLevel = visibleNodeInfo.getLevel();
                }
            }
        }
        // A recycled view is reused only when level measuring is off or the deepest level has not
        // changed since the last inflation. For example, if maxLevel rises from 1 to 2 after an
        // expansion, each recycled row is dropped and a new wrapper is inflated, which sets
        // lastMeasuredLevel to 2.
        View wrapperView = (convertView != null && (!measureLevels || 
                maxLevel == lastMeasuredLevel)) ? convertView
                : inflater.inflate(R.layout.tree_list_item_wrapper, null);
        // A freshly inflated wrapper gets a new node view from createNodeView, which bindItemView
        // adds into the frame.
        if (wrapperView != convertView) {
            lastMeasuredLevel = maxLevel;
            View itemView = null;
            itemView = createNodeView(nodeInfo);
            wrapperView = bindItemView(wrapperView, itemView, nodeInfo, true);
        } else {
            // On reuse, the frame's first child is the node view added when the wrapper was
            // inflated; convertNodeView updates it in place, and its return value is not used.
            View frameContent = ((FrameLayout) wrapperView.findViewById(R.id.treeview_list_item_frame)).getChildAt(0);
            convertNodeView(frameContent, nodeInfo);
            wrapperView = bindItemView(wrapperView, frameContent, nodeInfo, false);
        }
        return wrapperView;
    }

    /**
     * Sets up one wrapper row: background from the node view's group_select tag, the indicator
     * icon and its visibility, indent width, and the node id as tags. The node view is added to
     * the frame only when needAddGroupChildView is true.
     */
    private View bindItemView(View viewGroup, View view,
            TreeNodeInfo<T> treeNodeInfo, boolean needAddGroupChildView) {
    
        LinearLayout item = (LinearLayout)viewGroup.findViewById(R.id.ll_tree_view_item);
        item.setPadding(5, 0, 0, 0);
        // A group_select tag on the node view holds an Integer colour, which replaces the row's
        // background drawable.
        if (view.getTag(R.id.group_select) != null){
        	int backgroundColor =((Integer) view.getTag(R.id.group_select)).intValue();
        	item.setBackgroundDrawable(null);
        	item.setBackgroundColor(backgroundColor);
        }
        LinearLayout linearLayout = (LinearLayout) viewGroup.findViewById(R.id.treeview_list_item_image_layout);
        LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) linearLayout.getLayoutParams();
        int indicatorResId;
        // An expand or collapse icon is picked only for nodes with children while indicators are
        // enabled. A resource id of 0 means no indicator, and the white-theme variants are used
        // when whiteTheme is set.
        if (treeNodeInfo.isWithChildren() && indicatorEnabled) {
            if (treeNodeInfo.isExpanded()) {
                if (expandedIcon != null) {
                    indicatorResId = (whiteTheme) ? R.drawable.ic_expanded_white
                            : R.drawable.ic_expanded;
                } else {
                    indicatorResId = 0;
                }
            } else {
                if (collapsedIcon != null) {
                    indicatorResId = (whiteTheme) ? R.drawable.ic_collapsed_white
                            : R.drawable.ic_collapsed;
                } else {
                    indicatorResId = 0;
                }
            }
        } else {
            if (leafIcon != null) {
                indicatorResId = (whiteTheme) ? R.drawable.ic_background_white
                        : R.drawable.minimum_icon;
            } else {
                indicatorResId = 0;
            }
        }
        // A view without an indicator still gets the collapsed icon when its group_count tag holds
        // a value of 0 or more.
        if (indicatorResId == 0
                && view.getTag(R.id.group_count) != null
                && (Integer) view.getTag(R.id.group_count) >= 0) {
            indicatorResId = R.drawable.ic_collapsed;
        }
        Drawable indicator = (indicatorResId != 0) ? getContext().getResources().getDrawable(indicatorResId) : null;
        
        // Indentation scales with depth at 60 percent of indentWidth per level. For example, with
        // indentWidth 50 and level 2, the indent is 60 pixels, plus the indicator's own width.
        int paddingLeft = (treeNodeInfo.getLevel() == 0) ? 0 : (int) (indentWidth * treeNodeInfo.getLevel() * 0.6);
        lp.width = paddingLeft + ((indicator != null) ? indicator.getIntrinsicWidth() : 0);
        linearLayout.setGravity(iconGravity);
        ImageView imageView = (ImageView) viewGroup.findViewById(R.id.treeview_list_item_image);
        imageView.setImageResource(indicatorResId);
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        // The node id tag on the image is what TreeItemClickListener passes to onItemTagClicked.
        imageView.setTag(treeNodeInfo.getId());
        // The image is hidden first and shown only when an indicator was chosen, so a recycled row
        // cannot keep a stale icon or click listener.
        imageView.setVisibility(View.GONE);
        if (indicatorResId != 0) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setOnClickListener(itemClickListener);
        } else {
            imageView.setOnClickListener(null);
        }
        viewGroup.setTag(treeNodeInfo.getId());
        FrameLayout frameLayout = (FrameLayout)viewGroup.findViewById(R.id.treeview_list_item_frame);
        // The node view is added only for a new wrapper, so each frame keeps a single child, which
        // getView later reads with getChildAt(0).
        if (needAddGroupChildView) {
            frameLayout.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        }
        frameLayout.setTag(treeNodeInfo.getId());
        return viewGroup;
    }

    public abstract View createNodeView(TreeNodeInfo<T> nodeInfo);

    public abstract View convertNodeView(View view, TreeNodeInfo<T> nodeInfo);

    public void onItemTagClicked(View v, Object tag) {
        // The tag is the node id set in bindItemView; the unchecked cast relies on this.
        toggleNode((T) tag);
    }

    public final void setIconGravity(int iconGravity) {
        this.iconGravity = iconGravity;
    }

    public final void setCollapsedIcon(Drawable pIcon) {
        collapsedIcon = pIcon;
        updateIndentWidth();
    }

    public final void setExpandedIcon(Drawable pIcon) {
        expandedIcon = pIcon;
        updateIndentWidth();
    }

    public final void setLeafIcon(Drawable pIcon) {
        leafIcon = pIcon;
        updateIndentWidth();
    }


    public final void useWideIndent() {
        // Sets the base indent to 50 pixels, then lets a wider expanded or collapsed icon raise
        // it.
        indentWidth = 50;
        updateIndentWidth();
    }

    public final void setIndicatorEnabled(boolean enabled) {
        indicatorEnabled = enabled;
    }

    public final void refresh() {
        stateManager.refresh();
    }

    /**
     * A single listener instance is shared by every indicator image; it is created during
     * construction with the other field initialisers.
     */
    private final View.OnClickListener itemClickListener = new TreeItemClickListener(this);
}
