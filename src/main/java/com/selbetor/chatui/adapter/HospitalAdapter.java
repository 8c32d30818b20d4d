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

/**
 * Backs the hospital list; a null element is drawn as the "add" footer row instead of a hospital
 * name.
 */
public class HospitalAdapter extends BaseAdapter {
	private List<Hospital> hos;
	private Context context;
	private LayoutInflater inflater;
	
	public HospitalAdapter(Context context){
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.hos = new ArrayList<Hospital>();
	}
	
	@Override
	public int getCount() {
		return hos.size();
	}

	@Override
	public Object getItem(int position) {
		return hos.get(position);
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
			// Passing the parent with attach=false applies the parent's layout params without
			// adding the row to it; the ListView adds the row itself.
			convertView = inflater.inflate(R.layout.hospital_item, parent, false);
			holder.name = (TextView) convertView
					.findViewById(R.id.hospital_item_name);
			holder.addFoot = (LinearLayout)convertView.findViewById(R.id.hospital_item_addfoot);
			
			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();
		}
		
		// Both views get their visibility set in each branch because a recycled row may have shown
		// the other kind before.
		if(hos.get(position) != null){
			holder.name.setVisibility(View.VISIBLE);
			holder.addFoot.setVisibility(View.GONE);
			holder.name.setText(hos.get(position).getName());
		}else{ 
			holder.name.setVisibility(View.GONE);
			holder.addFoot.setVisibility(View.VISIBLE);
			holder.addFoot.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Relies on HospitalActivity.hospitalActivity being non-null whenever the
					// footer is tapped.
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
	
	/**
	 * Passing null leaves the adapter empty, since the current list was just cleared.
	 */
	public void setHospitals(List<Hospital> hos){
		if(this.hos != hos){
			this.hos.clear();
		}
		if(hos !=null){
			this.hos = hos;
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Appends to the current list; the argument must not be null.
	 */
	public void addHospital(List<Hospital> hos){
		this.hos.addAll(hos);
		notifyDataSetChanged();
	}
	
}
