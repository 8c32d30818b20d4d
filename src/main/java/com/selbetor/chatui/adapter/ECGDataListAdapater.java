/*
 * Binds a list of ECGDataPassHelper records to rows of a BaseAdapter, each row showing a time, a
 * heart rate, an automatic diagnosis and an optional manual diagnosis. Callers fill the list with
 * setEcgDataList, which replaces its contents, or with addEcgDataList, which appends; both redraw
 * the list. getView reuses row views through a ViewHolder kept in each row view's tag. Each row's
 * read button opens ECGFileDetailActivity with that row's record.
 */
package com.selbetor.chatui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbetor.chatui.R;
import com.selbetor.chatui.activity.data.ECGFileDetailActivity;
import com.selbetor.chatui.widget.MarqueeTextView;
import com.selbetor.model.domain.model.ECGDataPassHelper;
import com.selbetor.model.util.ECGDataUtil;

import java.util.ArrayList;
import java.util.List;

public class ECGDataListAdapater extends BaseAdapter {

	private Context context;
	/**
	 * Created empty in the constructor and afterwards only changed in place, so the null check in
	 * getCount is not reached through this class.
	 */
	private List<ECGDataPassHelper> ecgDataList;
	private LayoutInflater lInflater;

	public ECGDataListAdapater(Context context) {
		this.context = context;
		lInflater = LayoutInflater.from(this.context);
		ecgDataList = new ArrayList<ECGDataPassHelper>();
	}
	
	/**
	 * Replaces the contents of the adapter's own list with the given entries instead of storing
	 * the caller's reference; a null argument makes addAll throw.
	 */
	public void setEcgDataList(List<ECGDataPassHelper> ecgDataList) {
		this.ecgDataList.clear();
		this.ecgDataList.addAll(ecgDataList);
		notifyDataSetChanged();
	}

	/**
	 * Appends after the existing rows without filtering, so a record passed twice shows up as two
	 * rows.
	 */
	public void addEcgDataList(List<ECGDataPassHelper> ecgDataList) {
		this.ecgDataList.addAll(ecgDataList);
		notifyDataSetChanged();
	}


	@Override
	public int getCount() {
		if (ecgDataList == null) {
			return 0;
		}
		return ecgDataList.size();
	}

	/**
	 * Delegates to List.get, so a position outside 0 to getCount() minus 1 throws.
	 */
	@Override
	public Object getItem(int position) {
		return ecgDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Caches a row's child views so a recycled convertView skips the findViewById lookups; an
	 * instance is stored as the row view's tag.
	 */
	class ViewHolder {
		TextView timeTV;// 时间
		TextView heartTV;// 心率
		ImageView heartImageBG;// 心的背景图片
		TextView autoTV;// 自动诊断类型
		TextView manulTV;// 人工诊断类型
		LinearLayout manulLayout; // 人工诊断类型布局
		Button readBtn;// 阅读
		
		MarqueeTextView autoReuslt;//自动诊断结果
		MarqueeTextView manulReuslt;//人工诊断结果
	}

	/**
	 * Fills one row: it reuses convertView's holder when one is given, returns early for a null
	 * entry, then sets the time, the heart rate and its colours, both diagnoses and the read
	 * button from the record at position.
	 */
	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a freshly inflated row looks up its children; a recycled row takes the holder back
		// from its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = lInflater.inflate(R.layout.row_ecg_data, null);
			holder.timeTV = (TextView) convertView
					.findViewById(R.id.textView_collectionTime_normal);
			holder.heartTV = (TextView) convertView
					.findViewById(R.id.textView_heartbeat_number);
			holder.heartImageBG = (ImageView) convertView
					.findViewById(R.id.ecg_data_rateimg);
			holder.autoTV = (TextView) convertView
					.findViewById(R.id.textview_diag_auto_classtr);
			holder.manulTV = (TextView) convertView
					.findViewById(R.id.textview_diag_manual_classtr);
			holder.manulLayout = (LinearLayout) convertView.findViewById(R.id.textView_diag_l2);
			
			holder.readBtn = (Button) convertView.findViewById(R.id.ecg_read_btn);
			
			holder.autoReuslt = (MarqueeTextView) convertView.findViewById(R.id.textView_diag_auto);
			holder.manulReuslt = (MarqueeTextView) convertView.findViewById(R.id.textView_diag_manual);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A null entry returns the row as it is, so a recycled view keeps whatever the previous
		// record put into it.
		if (ecgDataList.get(position) == null) {
			return convertView;
		}
		
		
		// 设置Id,用于判断控件是否对应当前数据
		holder.timeTV.setTag(ecgDataList.get(position).getId());
		holder.heartTV.setTag(ecgDataList.get(position).getId());
		holder.autoTV.setTag(ecgDataList.get(position).getId());
		holder.manulTV.setTag(ecgDataList.get(position).getId());

		// 设置时间
		if (ecgDataList.get(position).getTime() != null && holder.timeTV.getTag().equals(ecgDataList.get(position).getId())) {
			holder.timeTV.setText(ecgDataList.get(position).getTime().toLocaleString());
		} else {
			// A record without a time clears the text, so a recycled row does not show an earlier
			// record's time.
			holder.timeTV.setText(null);
		}
		
		// 设置心跳数
		holder.heartTV.setText(String.valueOf(ecgDataList.get(position).getHeartRate()));

		// 判断心跳显示的背景图片
		if (ecgDataList.get(position).getHeartRate() <= 100 && ecgDataList.get(position).getHeartRate() >= 60) {
			// This branch covers rates from 60 to 100 inclusive and uses the green heart and text;
			// any other rate is red. For example, 100 is green, while 59 and 101 are red.
			holder.heartImageBG.setBackgroundResource(R.drawable.heart_v);
			holder.heartTV.setTextColor(context.getResources().getColor(R.color.ecg_heart_green));
		} else {
			holder.heartImageBG.setBackgroundResource(R.drawable.heart_r);
			holder.heartTV.setTextColor(context.getResources().getColor(R.color.ecg_heart_red));
		}

		// 显示自动诊断的结果
		if (holder.autoTV.getTag().equals(ecgDataList.get(position).getId())) {
			// The automatic result string goes through ECGDataUtil twice: once for the class type
			// shown in autoTV and once for the result text shown in the marquee view.
			String autoStr = ecgDataList.get(position).getAutoDiagnosisResult();
			String classType = ECGDataUtil.getClassByJson(autoStr);
			String result = ECGDataUtil.getResultByJson(autoStr);
			holder.autoTV.setText(classType);
			holder.autoReuslt.setText(result);
		}

		if (holder.manulTV.getTag().equals(ecgDataList.get(position).getId())) {
			// 设置人工诊断的类型
			String manulStr = ecgDataList.get(position).getManulDiagnosisResult();
			// A null or empty manual result hides the whole manual section. The else branch must
			// set VISIBLE again because an earlier record may have hidden this recycled row's
			// section.
			if (TextUtils.isEmpty(manulStr)) {
				holder.manulLayout.setVisibility(View.GONE);
			} else {
				holder.manulLayout.setVisibility(View.VISIBLE);
				String classType = ECGDataUtil.getClassByJson(manulStr);
				String result = ECGDataUtil.getResultByJson(manulStr);
				holder.manulTV.setText(classType);
				holder.manulReuslt.setText(result);
			}
		}
		
		// The listener is replaced on every bind, so a recycled button opens the record at its
		// current position. The record travels as the "ecg" extra, so ECGDataPassHelper must be a
		// type that Intent.putExtra accepts.
		holder.readBtn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// 阅读
				Intent intent = new Intent(context, ECGFileDetailActivity.class);
				intent.putExtra("ecg", ecgDataList.get(position));
				context.startActivity(intent);
			}
		});

		return convertView;
	}


}
