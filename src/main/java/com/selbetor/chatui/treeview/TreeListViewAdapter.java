/*
 * Builds a Node for each bean by reflection, links them into a forest and flattens it depth-first
 * into mAllNodes. mVisibleNodes holds the nodes whose ancestors are all expanded, and it is the
 * only list the ListView sees. The constructor does these steps in that order and also installs
 * its own item click handler on the ListView. Each toggle flips one node, rebuilds mVisibleNodes
 * from mAllNodes and notifies the list; subclasses only build each row's view.
 */
package com.selbetor.chatui.treeview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows a list of beans as an expandable tree in a ListView. Each bean has int fields "id", "pId"
 * and "code" and a String field "label"; a bean whose pId names no other bean is a root. Tapping a
 * group expands or collapses it; every tap is reported to the OnTreeNodeClickListener.
 */
public abstract class TreeListViewAdapter<T> extends BaseAdapter {

	public interface OnTreeNodeClickListener {
		void onClick(Node node, int position);
	}

	protected Context mContext;
	protected LayoutInflater mInflater;
	protected List<Node> mAllNodes = new ArrayList<Node>();
	protected List<Node> mVisibleNodes = new ArrayList<Node>();
	private OnTreeNodeClickListener onTreeNodeClickListener;

	public TreeListViewAdapter(ListView tree, Context context, List<T> datas, int defaultExpandLevel)
			throws IllegalAccessException {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		// LinkedHashMap keeps input order, so siblings appear in the order of datas; a later bean
		// with a repeated id replaces the earlier node.
		Map<Integer, Node> byId = new LinkedHashMap<Integer, Node>();
		for (T bean : datas) {
			Node node = new Node(intField(bean, "id"), intField(bean, "pId"), (String) field(bean, "label"),
					intField(bean, "code"));
			byId.put(node.getId(), node);
		}
		List<Node> roots = new ArrayList<Node>();
		for (Node node : byId.values()) {
			Node parent = byId.get(node.getpId());
			// A pId that matches no bean, or that equals the node's own id, makes the node a root.
			// Example: beans with (id, pId) of (1,0), (2,1) and (3,1) give root 1 with children 2
			// and 3, because no bean has id 0.
			if (parent != null && parent != node) {
				parent.addChild(node);
			} else {
				roots.add(node);
			}
		}
		for (Node root : roots) {
			// Each root is walked in pre-order, so every parent comes before its subtree in
			// mAllNodes, and rows follow that order.
			addInOrder(root, defaultExpandLevel);
		}
		refreshVisible();
		// Replaces any item click listener already set on the ListView.
		tree.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The node is read before the toggle rebuilds mVisibleNodes; its position stays
				// valid because a toggle only changes the rows below it.
				Node node = mVisibleNodes.get(position);
				expandOrCollapse(position);
				if (onTreeNodeClickListener != null) {
					onTreeNodeClickListener.onClick(node, position);
				}
			}
		});
	}

	private void addInOrder(Node node, int expandLevel) {
		mAllNodes.add(node);
		// Example with defaultExpandLevel 1: groups at level 0 and level 1 start expanded, so rows
		// down to level 2 are visible. A value of 0 opens only the roots, and a negative value
		// opens none.
		if (node.getLevel() <= expandLevel && !node.isLeaf()) {
			node.setExpand(true);
		}
		for (Node child : node.getChildren()) {
			addInOrder(child, expandLevel);
		}
	}

	private static Object field(Object bean, String name) throws IllegalAccessException {
		try {
			// getDeclaredField looks only at the bean's own class, not its superclasses;
			// setAccessible lets private fields be read.
			Field f = bean.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(bean);
		} catch (NoSuchFieldException e) {
			// A missing field is turned into an unchecked error that names the class and the
			// field.
			throw new IllegalArgumentException(bean.getClass().getName() + " has no field " + name, e);
		}
	}

	private static int intField(Object bean, String name) throws IllegalAccessException {
		// Any Number field is accepted; a null value or a value that is not a number throws.
		return ((Number) field(bean, name)).intValue();
	}

	private void refreshVisible() {
		mVisibleNodes.clear();
		// Walking mAllNodes keeps the visible rows in tree order.
		for (Node node : mAllNodes) {
			if (node.isVisible()) {
				mVisibleNodes.add(node);
			}
		}
	}

	public void expandOrCollapse(int position) {
		Node node = mVisibleNodes.get(position);
		// Tapping a leaf does nothing here; collapsing a group also collapses its descendants
		// through Node.setExpand.
		if (!node.isLeaf()) {
			node.setExpand(!node.isExpand());
			refreshVisible();
			notifyDataSetChanged();
		}
	}

	public void setOnTreeNodeClickListener(OnTreeNodeClickListener onTreeNodeClickListener) {
		this.onTreeNodeClickListener = onTreeNodeClickListener;
	}

	@Override
	public int getCount() {
		return mVisibleNodes.size();
	}

	@Override
	public Object getItem(int position) {
		return mVisibleNodes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Node node = mVisibleNodes.get(position);
		convertView = getConvertView(node, position, convertView, parent);
		// Indent is 30 pixels per level, so a level-2 row gets 60 pixels of left padding.
		convertView.setPadding(node.getLevel() * 30, 3, 3, 3);
		return convertView;
	}

	public abstract View getConvertView(Node node, int position, View convertView, ViewGroup parent);
}
