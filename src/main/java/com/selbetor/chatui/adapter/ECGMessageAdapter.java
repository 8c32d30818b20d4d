/*
 * Lists notification messages as rows with a formatted time, a fixed caption and a delete button.
 * Deleting a message shows a modal progress dialog and removes the message through
 * AppNotificationMessageDao. After 1.5 seconds the handler closes the dialog and reloads the list
 * from the DAO's successful-diagnosis messages.
 */
package com.selbetor.chatui.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.selbetor.chatui.R;
import com.selbetor.chatui.db.AppNotificationMessageDao;
import com.selbetor.model.domain.model.AppNotificationMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ECGMessageAdapter extends BaseAdapter {

	private Context context;
	private List<AppNotificationMessage> appMsgs;
	private LayoutInflater lInflater;
	
	/**
	 * Runs on the looper of the thread that created the adapter; message 19 is the delayed signal
	 * sent by deleteMessage. The list is reloaded only while the dialog is still showing.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 19:
				// 删除完成后关闭进度框并刷新列表
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
					setAppMsgs(AppNotificationMessageDao.getIntance().getSuccessDiagnosisMessagesList());
				}
				break;
			}
		}
	};
	
	public ECGMessageAdapter(Context context) {
		this.context = context;
		lInflater = LayoutInflater.from(this.context);
		appMsgs = new ArrayList<AppNotificationMessage>();
		// Non-cancelable, so the user cannot close it before the handler does.
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("正在删除,请稍候...");
		progressDialog.setCancelable(false);
	}

	@Override
	public int getCount() {
		if(appMsgs == null){
			return 0;
		}
		return appMsgs.size();
	}

	@Override
	public Object getItem(int position) {
		return appMsgs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private class ViewHolder {
		TextView time;
		TextView message;
		Button delete;
	}
	
	public void setAppMsgs(
			List<AppNotificationMessage> msgs) {
		this.appMsgs.clear();
		this.appMsgs.addAll(msgs);
		notifyDataSetChanged();
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = lInflater.inflate(R.layout.ecgcheck_record_item, null);
			holder.time = (TextView) convertView.findViewById(R.id.ecgcheck_item_time);
			holder.message = (TextView) convertView.findViewById(R.id.ecgcheck_item_name);
			holder.delete = (Button) convertView.findViewById(R.id.ecgcheck_item_delbtn);
			// This tag is set only when a row is first inflated, so on a recycled row it still
			// holds the id of the message the row was created for.
			holder.time.setTag(appMsgs.get(position).getMsgId());
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (appMsgs.get(position) != null) {
			// new Date reads getTime as milliseconds since the epoch.
			holder.time.setText(new Date(appMsgs.get(position).getTime()).toLocaleString());
			holder.message.setText("我的心电复核");
		}
		
		holder.delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				deleteMessage(appMsgs.get(position));
			}
		});

		return convertView;
	}

	ProgressDialog progressDialog ;
	
	/**
	 * Neither waits for the DAO nor checks its result; the refresh simply follows after a fixed
	 * 1500 ms delay.
	 */
	protected void deleteMessage(final AppNotificationMessage message ) {
		progressDialog.show();
		AppNotificationMessageDao.getIntance().deleteMessage(message.getId());
		handler.sendEmptyMessageDelayed(19, 1500);
	}
}
