package com.obvaren.emicall.models;

import android.database.DataSetObserver;

import java.util.List;

/**
 * The nodes of a tree list (null stands for the root) and which of them are expanded; observers
 * are told whenever the visible list changes.
 */
public interface TreeStateManager<T> {

	/** Adds newChild under parent, after afterChild, or first when afterChild is null. */
	void addAfterChild(T parent, T newChild, T afterChild);

	TreeNodeInfo<T> getNodeInfo(T id);

	List<T> getChildren(T id);

	boolean isInTree(T id);

	/**
	 * Marks only this node as expanded; its children keep their own state.
	 */
	void expandDirectChildren(T id);

	/**
	 * Null stands for the root and collapses every node.
	 */
	void collapseChildren(T id);

	/** The nodes shown: the top nodes and, below each expanded node, its children, in tree order. */
	List<T> getVisibleList();

	int getVisibleCount();

	void clear();

	/**
	 * Tells every registered observer that the tree changed.
	 */
	void refresh();

	void registerDataSetObserver(DataSetObserver observer);

	void unregisterDataSetObserver(DataSetObserver observer);
}
