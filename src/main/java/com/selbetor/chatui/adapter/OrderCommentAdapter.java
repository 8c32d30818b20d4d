/*
 * Lists order comments, each row showing the patient name, the update time, the comment text and
 * one of two satisfaction banners. setOcs takes over the caller's list and redraws. getView fills
 * a recycled or newly inflated row through the ViewHolder kept in its tag.
 */
package com.selbetor.chatui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbetor.chatui.R;
import com.selbetor.model.domain.model.OrderCommentHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class OrderCommentAdapter extends BaseAdapter {
	private Context context;
	private List<OrderCommentHelper> ocs;
	private LayoutInflater inflater;
	/**
	 * One shared formatter with minute precision, year-month-day hour:minute, used only from
	 * getView.
	 */
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm"); 
	
	
	public OrderCommentAdapter(Context context){
		this.context = context;
		this.ocs = new ArrayList<OrderCommentHelper>();
		this.inflater = LayoutInflater.from(this.context);
	}
	
	public void setOcs(List<OrderCommentHelper> ocs){
		// The old list is emptied in place only when a different list is passed; reassigning the
		// same list keeps its rows.
		if(this.ocs != ocs){
			this.ocs.clear();
		}
		this.ocs = ocs;
		notifyDataSetChanged();
	}
	
	
	@Override
	public int getCount() {
		if(this.ocs.isEmpty()){
			return 0;
		}else{ 
			return this.ocs.size();
		}
	}

	@Override
	public Object getItem(int position) {
		return this.ocs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		if(convertView == null){
			holder = new ViewHolder();
			// Inflated without a parent, so the parent's layout params are not applied at
			// inflation.
			convertView = inflater.inflate(R.layout.order_comment_item, null);
			holder.name = (TextView)convertView.findViewById(R.id.order_comment_item_name);
			holder.time = (TextView)convertView.findViewById(R.id.order_comment_item_time);
			holder.evaluation = (TextView)convertView.findViewById(R.id.order_comment_item_content);
			holder.yesBanner = (ImageView)convertView.findViewById(R.id.order_comment_item_banner);
			holder.noBanner = (ImageView)convertView.findViewById(R.id.order_comment_item_banner_null);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.name.setText("用户："+ocs.get(position).getPatientName());
		// The update time must be non-null, because SimpleDateFormat.format does not accept null.
		holder.time.setText(sdf.format(ocs.get(position).getUpdateTime()));
		holder.evaluation.setText("评论内容："+ocs.get(position).getEvaluation());
		// Exactly one banner is visible per row: satisfied shows yesBanner and otherwise noBanner.
		// Both are set each time because rows are recycled.
		if(ocs.get(position).isSatisfy()){
			holder.yesBanner.setVisibility(View.VISIBLE);
			holder.noBanner.setVisibility(View.GONE);
		}else{ 
			holder.noBanner.setVisibility(View.VISIBLE);
			holder.yesBanner.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	private static class ViewHolder{
		TextView name;
		TextView time;
		TextView evaluation;
		ImageView yesBanner;
		ImageView noBanner;
	}

}
