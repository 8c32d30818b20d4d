/*
 * A tree node linked to its parent and children. Level and visibility are recomputed on every call
 * by walking up to the root, so they always reflect the current links and flags.
 */
package com.selbetor.chatui.treeview;

import java.util.ArrayList;
import java.util.List;

/** A node of the tree shown by TreeListViewAdapter. */
public class Node {
	private int id;
	private int pId;
	private String name;
	private int code;
	private boolean expand;
	private Node parent;
	/**
	 * isLeaf reads this list, so a node counts as a group only once addChild has given it a child.
	 */
	private List<Node> children = new ArrayList<Node>();

	public Node(int id, int pId, String name, int code) {
		this.id = id;
		this.pId = pId;
		this.name = name;
		this.code = code;
	}

	public int getId() {
		return id;
	}

	public int getpId() {
		return pId;
	}

	public String getName() {
		return name;
	}

	public int getCode() {
		return code;
	}

	public boolean isLeaf() {
		return children.isEmpty();
	}

	public boolean isExpand() {
		return expand;
	}

	/** Collapsing a node also collapses its descendants. */
	public void setExpand(boolean expand) {
		// Expanding sets only this node; a child collapsed earlier stays collapsed.
		this.expand = expand;
		if (!expand) {
			for (Node child : children) {
				child.setExpand(false);
			}
		}
	}

	public Node getParent() {
		return parent;
	}

	public List<Node> getChildren() {
		return children;
	}

	public int getLevel() {
		// Example: a root is level 0, its child level 1 and a grandchild level 2.
		return parent == null ? 0 : parent.getLevel() + 1;
	}

	/** A node is shown when every ancestor is expanded. */
	public boolean isVisible() {
		return parent == null || (parent.isExpand() && parent.isVisible());
	}

	void addChild(Node child) {
		// Package-private, so only code in this package links nodes; it sets both the parent link
		// and the child entry.
		child.parent = this;
		children.add(child);
	}
}
