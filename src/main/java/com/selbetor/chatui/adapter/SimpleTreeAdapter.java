/*
 * Draws each tree row as a single text label; building the nodes, tracking visibility and
 * indenting rows are left to TreeListViewAdapter.
 */
package com.selbetor.chatui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.selbetor.chatui.R;
import com.selbetor.chatui.treeview.Node;
import com.selbetor.chatui.treeview.TreeListViewAdapter;

import java.util.List;

/** The diagnosis-code tree: a group shows ▸ or ▾, a leaf shows its label only. */
public class SimpleTreeAdapter<T> extends TreeListViewAdapter<T> {

	public SimpleTreeAdapter(ListView tree, Context context, List<T> datas, int defaultExpandLevel)
			throws IllegalAccessException {
		super(tree, context, datas, defaultExpandLevel);
	}

	@Override
	public View getConvertView(Node node, int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.simple_tree_item, parent, false);
		}
		TextView label = (TextView) convertView.findViewById(R.id.simple_tree_item_label);
		// Leaves get three spaces, so their text lines up with group labels that carry a
		// two-character mark. Each time a group is expanded or collapsed and the list redraws, its
		// mark flips.
		String mark = node.isLeaf() ? "   " : (node.isExpand() ? "▾ " : "▸ ");
		label.setText(mark + node.getName());
		return convertView;
	}
}
