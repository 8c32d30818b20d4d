/*
 * Lists advice templates as check boxes and records each box's state by position in a static map,
 * which other code reads through getIsSelected without holding the adapter. Building an adapter
 * resets that map to false for every template.
 */
package com.selbetor.chatui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.selbetor.chatui.R;

import java.util.HashMap;

/** The advice templates, each with a check box; getIsSelected() maps a template's index to its check. */
public class AdviceAdapter extends BaseAdapter {
	/**
	 * Static, so every instance shares it; creating a new adapter erases the selections made in
	 * any earlier one.
	 */
	private static HashMap<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();
	private final LayoutInflater inflater;
	private final String[] advices;

	public AdviceAdapter(Context context, String[] advices) {
		this.inflater = LayoutInflater.from(context);
		this.advices = advices;
		isSelected.clear();
		for (int i = 0; i < advices.length; i++) {
			isSelected.put(i, false);
		}
	}

	public static HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	@Override
	public int getCount() {
		return advices.length;
	}

	@Override
	public Object getItem(int position) {
		return advices[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.advice_item, parent, false);
		}
		final CheckBox box = (CheckBox) convertView.findViewById(R.id.advice_item_check);
		box.setText(advices[position]);
		// State is restored from the map because a recycled row may still show the check of
		// another position.
		box.setChecked(Boolean.TRUE.equals(isSelected.get(position)));
		// A new listener is set on every bind so it writes to the current position, replacing the
		// listener from the row's earlier use.
		box.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isSelected.put(position, box.isChecked());
			}
		});
		return convertView;
	}
}
