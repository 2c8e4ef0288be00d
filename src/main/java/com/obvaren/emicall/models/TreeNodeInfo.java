package com.obvaren.emicall.models;

/**
 * What a tree list shows of one node: its id, depth (0 = top), and whether it has children and is
 * expanded.
 */
public class TreeNodeInfo<T> {

	private final T id;
	private final int level;
	/**
	 * Whether the node has any children, independent of expansion; a leaf can still be marked
	 * expanded.
	 */
	private final boolean withChildren;
	private final boolean expanded;

	public TreeNodeInfo(T id, int level, boolean withChildren, boolean expanded) {
		this.id = id;
		this.level = level;
		this.withChildren = withChildren;
		this.expanded = expanded;
	}

	public T getId() {
		return id;
	}

	public int getLevel() {
		return level;
	}

	public boolean isWithChildren() {
		return withChildren;
	}

	public boolean isExpanded() {
		return expanded;
	}
}
