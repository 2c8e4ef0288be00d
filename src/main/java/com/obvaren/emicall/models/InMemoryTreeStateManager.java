/*
 * Keeps a tree in plain maps: each node's child list, each node's parent and the ordered top
 * nodes. The null id stands for the root. The visible list is never stored; it is rebuilt on each
 * call by walking the top nodes depth-first and descending only into nodes in the expanded set.
 * Every mutating method ends with refresh, which calls onChanged on each registered observer.
 */
package com.obvaren.emicall.models;

import android.database.DataSetObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A TreeStateManager that keeps the tree in memory. Children keep the order they were added in.
 */
public class InMemoryTreeStateManager<T> implements TreeStateManager<T> {

	private final Map<T, List<T>> children = new HashMap<T, List<T>>();
	/**
	 * Top nodes map to null, so isInTree must use containsKey rather than get.
	 */
	private final Map<T, T> parents = new HashMap<T, T>();
	private final List<T> topNodes = new ArrayList<T>();
	/**
	 * Collapsing removes only the one id, so expanded descendants stay in this set and show again,
	 * still open, when their ancestor is reopened.
	 */
	private final Set<T> expanded = new HashSet<T>();
	private final Set<DataSetObserver> observers = new HashSet<DataSetObserver>();

	/**
	 * Creates and stores an empty list for an unknown id, so even lookups such as getNodeInfo or
	 * getChildren add an entry to children.
	 */
	private List<T> childrenOf(T id) {
		if (id == null) {
			return topNodes;
		}
		List<T> list = children.get(id);
		if (list == null) {
			list = new ArrayList<T>();
			children.put(id, list);
		}
		return list;
	}

	@Override
	public synchronized void addAfterChild(T parent, T newChild, T afterChild) {
		List<T> list = childrenOf(parent);
		// An afterChild that is not in the list gives indexOf -1, so the node goes first, the same
		// as for null. Example: with [a, b] and afterChild b, the index is 1 and c is inserted at
		// 2, giving [a, b, c].
		int index = afterChild == null ? -1 : list.indexOf(afterChild);
		list.add(index + 1, newChild);
		parents.put(newChild, parent);
		childrenOf(newChild);
		refresh();
	}

	@Override
	public synchronized TreeNodeInfo<T> getNodeInfo(T id) {
		int level = 0;
		// Counts ancestors: a top node's parent is null, so its level is 0, and its child's level
		// is 1. An id that is not in the tree also gets 0.
		for (T p = parents.get(id); p != null; p = parents.get(p)) {
			level++;
		}
		return new TreeNodeInfo<T>(id, level, !childrenOf(id).isEmpty(), expanded.contains(id));
	}

	@Override
	public synchronized List<T> getChildren(T id) {
		return new ArrayList<T>(childrenOf(id));
	}

	@Override
	public synchronized boolean isInTree(T id) {
		return parents.containsKey(id);
	}

	@Override
	public synchronized void expandDirectChildren(T id) {
		if (id != null) {
			expanded.add(id);
		}
		refresh();
	}

	@Override
	public synchronized void collapseChildren(T id) {
		if (id == null) {
			expanded.clear();
		} else {
			expanded.remove(id);
		}
		refresh();
	}

	@Override
	public synchronized List<T> getVisibleList() {
		List<T> visible = new ArrayList<T>();
		addVisible(topNodes, visible);
		return visible;
	}

	private void addVisible(List<T> nodes, List<T> visible) {
		for (T node : nodes) {
			visible.add(node);
			if (expanded.contains(node)) {
				// A collapsed node hides its whole subtree, even nodes inside it that are in the
				// expanded set.
				addVisible(childrenOf(node), visible);
			}
		}
	}

	@Override
	public synchronized int getVisibleCount() {
		// Builds the full visible list just to count it, so the cost grows with the number of
		// visible nodes.
		return getVisibleList().size();
	}

	@Override
	public synchronized void clear() {
		children.clear();
		parents.clear();
		topNodes.clear();
		expanded.clear();
		refresh();
	}

	@Override
	public void refresh() {
		List<DataSetObserver> copy;
		synchronized (this) {
			// Iterating a copy lets an observer register or unregister during onChanged without
			// breaking the loop.
			copy = new ArrayList<DataSetObserver>(observers);
		}
		for (DataSetObserver observer : copy) {
			observer.onChanged();
		}
	}

	@Override
	public synchronized void registerDataSetObserver(DataSetObserver observer) {
		observers.add(observer);
	}

	@Override
	public synchronized void unregisterDataSetObserver(DataSetObserver observer) {
		observers.remove(observer);
	}
}
