/*
 * Feeds a list view with hospital rows, where a null entry is drawn as a tappable "add" footer
 * instead of a name. setHospitals and addHospital replace or extend the backing list and then call
 * notifyDataSetChanged, so the view queries getCount and getView again. getView reuses recycled
 * rows through a ViewHolder kept in each row's tag.
 */
package com.selbetor.chatui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbetor.chatui.R;
import com.selbetor.chatui.activity.profile.HospitalActivity;
import com.selbetor.model.domain.model.Hospital;

import java.util.ArrayList;
import java.util.List;

public class HospitalAdapter extends BaseAdapter {
	/**
	 * Starts empty; after setHospitals it is the caller's list itself, not a copy.
	 */
	private List<Hospital> hospitals;
	private Context context;
	private LayoutInflater inflater;
	
	public HospitalAdapter(Context context){
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.hospitals = new ArrayList<Hospital>();
	}
	
	@Override
	public int getCount() {
		return hospitals.size();
	}

	@Override
	public Object getItem(int position) {
		return hospitals.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Passing the parent with attachToRoot false applies the parent's layout params
			// without adding the row, which the list view does itself.
			convertView = inflater.inflate(R.layout.hospital_item, parent, false);
			holder.name = (TextView) convertView
					.findViewById(R.id.hospital_item_name);
			holder.addFoot = (LinearLayout)convertView.findViewById(R.id.hospital_item_addfoot);
			
			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();
		}
		
		// Both branches set both views' visibility because a recycled row may last have shown the
		// other kind of entry.
		if(hospitals.get(position) != null){
			holder.name.setVisibility(View.VISIBLE);
			holder.addFoot.setVisibility(View.GONE);
			holder.name.setText(hospitals.get(position).getName());
		}else{ 
			holder.name.setVisibility(View.GONE);
			holder.addFoot.setVisibility(View.VISIBLE);
			holder.addFoot.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reaches the dialog through the static field on HospitalActivity rather than
					// through this adapter's context.
					HospitalActivity.hospitalActivity.showDialog();
				}
			});
		}
		
		return convertView;
	}

	static class ViewHolder {
		private TextView name;
		private LinearLayout addFoot;
	}
	
	public void setHospitals(List<Hospital> hospitals){
		// Passing a different list empties the old one in place, even if a caller still holds it.
		// Passing the same list skips the clear so its entries survive. With null the old list is
		// cleared and kept, so the view shows no rows.
		if(this.hospitals != hospitals){
			this.hospitals.clear();
		}
		if(hospitals !=null){
			this.hospitals = hospitals;
		}
		notifyDataSetChanged();
	}
	
	public void addHospital(List<Hospital> hospitals){
		// Appends to whichever list is current, which after setHospitals is the caller's own list.
		this.hospitals.addAll(hospitals);
		notifyDataSetChanged();
	}
	
}
