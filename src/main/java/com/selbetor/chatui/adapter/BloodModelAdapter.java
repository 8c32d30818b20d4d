/*
 * Shows an array of type names as list rows; the list is empty until setNameList supplies names.
 */
package com.selbetor.chatui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selbetor.chatui.R;

/** The blood sugar types offered in the type filter popup. */
public class BloodModelAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	/**
	 * Starts as an empty array, so getCount returns 0 rather than failing before setNameList is
	 * called.
	 */
	private String[] names = new String[0];

	public BloodModelAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void setNameList(String[] names) {
		this.names = names;
		// Tells the list to redraw with the new array.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return names.length;
	}

	@Override
	public Object getItem(int position) {
		return names[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflates a row only when none can be reused; reused rows get their text set again.
			convertView = inflater.inflate(R.layout.blood_model_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.blood_model_item_name)).setText(names[position]);
		return convertView;
	}
}
