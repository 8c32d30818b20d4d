/*
 * Lists a patient's uploaded photos, each with its upload time, description, a serial number from
 * 1 and a button that opens the image viewer. setLists adopts the caller's list and redraws.
 * getView binds rows through the ViewHolder in each row's tag, using the same patient_info_upload
 * layout as the ECG adapter.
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
import com.selbetor.model.domain.model.PatientUploadPhoto;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class PatientInfoNomalAdapter extends BaseAdapter {
	private List<PatientUploadPhoto> lists;
	private LayoutInflater lInflater;
	private Context mContext;
	/**
	 * Second-precision formatter for the upload-time label.
	 */
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	public PatientInfoNomalAdapter(Context context) {
		this.mContext = context;
		this.lInflater = LayoutInflater.from(mContext);
		lists = new ArrayList<PatientUploadPhoto>();
	}
	
	/**
	 * Returns the live backing list, not a copy.
	 */
	public List<PatientUploadPhoto> getLists() {
		return lists;
	}

	/**
	 * The previous list is emptied in place only when a different list is passed; afterwards the
	 * caller's list is read directly.
	 */
	public void setLists(List<PatientUploadPhoto> lists) {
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
			final PatientUploadPhoto pup = lists.get(position);
			// A missing upload time clears the text so that a recycled row does not keep another
			// upload's time.
			if(pup.getCreateTime()!=null){
				holder.time.setText("上传时间:"+sdf.format(pup.getCreateTime()));
			}else{
				holder.time.setText(null);
			}
			
			holder.msg.setText(pup.getDescription());
			// Numbering starts at 1, so position 0 shows "1".
			holder.serialNo.setText(String.valueOf(position+1));
			
			// The listener is replaced on each bind and captures this row's pup, so a recycled
			// button opens the right photo.
			holder.scanBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent(mContext, PatientUploadBigImage.class);
					// The only difference from the ECG adapter's intent is the type value "nomal";
					// the id is passed as a long and must be non-null.
					it.putExtra("type", "nomal");
					it.putExtra("id", pup.getId().longValue());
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
