/*
 * Lists a patient's ECG photos. Each row is numbered from 1, shows its diagnose time, and has a
 * button that opens the image viewer. setLists takes over the caller's list and redraws, and
 * getView binds rows through the ViewHolder in each row's tag and wires the button to that row's
 * photo.
 */
package com.selbetor.chatui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.selbetor.chatui.R;
import com.selbetor.chatui.activity.chat.PatientUploadBigImage;
import com.selbetor.model.domain.model.ECGPhoto;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class PatientInfoECGAdapter extends BaseAdapter {
	
	private List<ECGPhoto> lists;
	private LayoutInflater lInflater;
	private Context mContext;
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	/**
	 * Minute-precision format for the diagnose time shown in the title view.
	 */
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat diagnoseTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	
	public PatientInfoECGAdapter(Context context) {
		this.mContext = context;
		this.lInflater = LayoutInflater.from(mContext);
		lists = new ArrayList<ECGPhoto>();
	}
	
	/**
	 * Returns the live backing list, not a copy, so changes to it show after the next
	 * notifyDataSetChanged.
	 */
	public List<ECGPhoto> getLists() {
		return lists;
	}

	/**
	 * The old list is cleared in place only when a different list is passed.
	 */
	public void setLists(List<ECGPhoto> lists) {
		if(this.lists != lists){
			this.lists.clear();
		}
		
		this.lists = lists;
		this.notifyDataSetChanged();
	}


	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams") @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;

		// 获得ViewHolder对象
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = lInflater.inflate(R.layout.patient_info_upload, null);
			holder.time = (TextView)convertView.findViewById(R.id.patient_upload_time);
			
			holder.serialNo = (TextView)convertView.findViewById(R.id.patient_upload_serialno);
			
			holder.msg = (TextView)convertView.findViewById(R.id.patient_upload_title);
			
			holder.deleteBtn = (Button)convertView.findViewById(R.id.patient_upload_delbtn);
			
			holder.scanBtn = (Button)convertView.findViewById(R.id.patient_upload_scanbtn);
			
			convertView.setTag(holder);
			
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		
		if(lists.get(position) !=null){
			final ECGPhoto ecgPhoto = lists.get(position);
			// INVISIBLE hides the time but keeps its space in the layout this adapter shares with
			// the upload-photo adapter.
			holder.time.setVisibility(View.INVISIBLE);
			
			if(ecgPhoto.getDiagnoseTime() !=null){
				holder.msg.setText(diagnoseTimeFormat.format(ecgPhoto.getDiagnoseTime()));
			}
			
			// Serial numbers start at 1: position 0 shows "1" and position 4 shows "5".
			holder.serialNo.setText(String.valueOf(position+1));
			
			
			
			// A new listener is set on every bind, so a recycled button opens the photo now in
			// this row, captured as the final ecgPhoto.
			holder.scanBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent(mContext, PatientUploadBigImage.class);
					// The viewer receives type "ecg" and the photo id as a long; getId must be
					// non-null for longValue to succeed.
					it.putExtra("type", "ecg");
					it.putExtra("id", ecgPhoto.getId().longValue());
					mContext.startActivity(it);
				}
			});
			
		}
		
		return convertView;
	}
	
	class ViewHolder {
		TextView time;
		TextView serialNo;
		TextView msg;
		Button scanBtn;
		Button deleteBtn;
	}

}
