package com.obvaren.emicall.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.obvaren.emicall.R;
import com.obvaren.emicall.ui.adapters.TreeViewAdapter;

/**
 * ListView that only accepts a TreeViewAdapter and pushes its styling settings into it.
 */
public class TreeListView extends ListView {

	TreeViewAdapter<?> treeAdapter;

	private Drawable expandedDrawable;
	private Drawable collapsedDrawable;
	private Drawable defaultIcon;

	private boolean collapsible;
	private boolean handleTrackballPress;
	private boolean defaultExpanded;

	private int indentWidth = 0;
	private int indicatorGravity = 0;

	public TreeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(context, attrs);
	}

	public TreeListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(context, attrs);
	}

	public TreeListView(Context context) {
		this(context, null);
	}

	private void readAttributes(Context context, AttributeSet attrs) {
		// Indices 0-6 below are positions within R.styleable.TreeListView.
		TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.TreeListView);

		/* Retrieve drawable attribute which specifies a indicator of expanded. */
		expandedDrawable = a.getDrawable(2);
		// Missing attribute falls back to a bundled drawable.
		if (expandedDrawable == null) {
			expandedDrawable = context.getResources().getDrawable(R.drawable.ic_expanded);
		}

		/** Retrieve drawable attribute which specifies a indicator of collapsed. */
		collapsedDrawable = a.getDrawable(3);
		if (collapsedDrawable == null) {
			collapsedDrawable = context.getResources().getDrawable(R.drawable.ic_collapsed);
		}

		/** Default icon used for items */
		if (defaultIcon == null) {
			// defaultIcon is always null here in the constructor, so the bundled icon is always
			// loaded.
			defaultIcon = context.getResources().getDrawable(R.drawable.minimum_icon);
		}

		/** Retrieve indent attribute which specifies item indent for each level. */
		indentWidth = a.getDimensionPixelSize(4, 50);

		/** Retrieve indicator gravity attribute which specifies indicator which in the left or right of the current item. */
		indicatorGravity = a.getInteger(6, 0x0013);

		/** Retrieve collapsible attribute which specifies whether items can be collapsed. */
		collapsible = a.getBoolean(1, true);

		/* Retrieve handleTrackballPress attribute which specifies whether item clicks are handled. */
		handleTrackballPress = a.getBoolean(5, true);

		/* Retrieve defaultExpanded attribute which specifies current item is expanded by default. */
		defaultExpanded = a.getBoolean(0, false);

		// The TypedArray must not be used after recycle.
		a.recycle();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Any other adapter type fails here, before any setting is applied.
		if (!(adapter instanceof TreeViewAdapter)) {
			throw new RuntimeException();
		}
		treeAdapter =(TreeViewAdapter<?>)adapter;
		// Settings go to the adapter before ListView sees it.
		applySettings();
		super.setAdapter(treeAdapter);
	}

	private void applySettings() {
		treeAdapter.setCollapsedDrawable(collapsedDrawable);
		treeAdapter.setExpandedDrawable(expandedDrawable);
		treeAdapter.setLeafDrawable(defaultIcon);
		treeAdapter.setIndicatorGravity(indicatorGravity);
		// Runs after both indicator drawables and gravity are set, so it sees the new values.
		treeAdapter.refresh();

		treeAdapter.setCollapsible(collapsible);
		// The adapter has no default-expanded setting; nodes open as its state manager keeps them.

		// Clicks reach the adapter only when handleTrackballPress is true.
		if (handleTrackballPress){
			setOnItemClickListener(new TreeListViewItemClickListener(this));
		}
		else {
			setOnItemClickListener(null);
		}

	}

	public void setExpandedDrawable(Drawable newDrawable)
	{
		expandedDrawable = newDrawable;
		// Each setter needs setAdapter to have been called first; treeAdapter is null until then.
		applySettings();
		treeAdapter.refresh();
	}

	public void setCollapsedDrawable(Drawable newDrawable)
	{
		collapsedDrawable = newDrawable;
		applySettings();
		treeAdapter.refresh();
	}

	public void setIndentWidth(int newIndentWidth)
	{
		indentWidth = newIndentWidth;
		applySettings();
		treeAdapter.refresh();
	}

	public void setIndicatorGravity(int newIndicatorGravity)
	{
		indicatorGravity = newIndicatorGravity;
		applySettings();
		treeAdapter.refresh();
	}

	public void setCollapsible(boolean newCollapsible)
	{
		collapsible = newCollapsible;
		applySettings();
		treeAdapter.refresh();
	}

	public void setHandleTrackballPress(boolean b)
	{
		handleTrackballPress = b;
		applySettings();
		treeAdapter.refresh();
	}

	public Drawable getExpandedDrawable()
	{
		return expandedDrawable;
	}

	public Drawable getCollapsedDrawable()
	{
		return collapsedDrawable;
	}

	public int getIndentWidth()
	{
		return indentWidth;
	}

	public int getIndicatorGravity()
	{
		return indicatorGravity;
	}

}
