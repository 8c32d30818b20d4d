/*
 * Renders notification messages as rows with a display subject, the body text, a local time and an
 * unread marker. setMsgLists swaps in the caller's list and triggers a redraw. getView reuses rows
 * via the ViewHolder in each row's tag and maps each stored subject to a display label.
 */
package com.selbetor.chatui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbetor.chatui.R;
import com.selbetor.model.domain.enumutil.NotificationMesageStatus;
import com.selbetor.model.domain.model.AppNotificationMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NotitficationMsgAdapter extends BaseAdapter{
	private Context context; 
	private List<AppNotificationMessage> msgLists;
	
	public NotitficationMsgAdapter(Context context){
		this.context = context;
		this.msgLists = new ArrayList<AppNotificationMessage>();
	}
	
	/**
	 * Clears the current list only when a different list arrives, so passing the same list again
	 * keeps its entries; afterwards the adapter reads the caller's list directly.
	 */
	public void setMsgLists(List<AppNotificationMessage> msgLists) {
		if(this.msgLists != msgLists){
			this.msgLists.clear();
		}
		this.msgLists = msgLists;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.row_notification_msg, null);
			// 用来显示消息的内容
			holder.message = (TextView) convertView.findViewById(R.id.message);
			// 显示系统消息的主题
			holder.subject = (TextView) convertView.findViewById(R.id.subject);
			// 日期
			holder.time = (TextView) convertView.findViewById(R.id.date_time);
			// 消息状态
			holder.status = (ImageView) convertView.findViewById(R.id.msg_state);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		AppNotificationMessage msg = msgLists.get(position);
		if(msg != null){
			//通知不同的消息主题，显示对应的中文主题
			if("Ecg__Regular_Check_Request".equals(msg.getSubject()) || "首选医生复核".equals(msg.getSubject())){
				holder.subject.setText("首选医生复核");
			}else if("Ecg__Free_Check_Request".equals(msg.getSubject()) || "专职医生复核".equals(msg.getSubject())){
				holder.subject.setText("专家读图");
			}else if("Prefer_Doctor_Request".equals(msg.getSubject()) || "我的患者请求".equals(msg.getSubject())){
				holder.subject.setText("我的患者请求");
			}else if("Manual_Diagnosis".equals(msg.getSubject())|| "复核费".equals(msg.getSubject())){
				holder.subject.setText("专家读图费用");
			}else if("Order_Diagnosis".equals(msg.getSubject())|| "咨询费".equals(msg.getSubject())){
				holder.subject.setText("咨询费");
			}else if("enabled".equals(msg.getSubject()) || "账户状态".equals(msg.getSubject())){
				holder.subject.setText("账户状态");
			}else if("proved".equals(msg.getSubject()) || "认证状态".equals(msg.getSubject())){
				holder.subject.setText("认证状态");
			}else if("searchAble".equals(msg.getSubject()) || "值班状态".equals(msg.getSubject())){
				holder.subject.setText("值班状态");
			}else{ 
				holder.subject.setText(msg.getSubject());
			}
			
			// Only patient-request messages get the name prefix on the body, and this check again
			// accepts both the code and the label.
			if("我的患者请求".equals(msg.getSubject()) || "Prefer_Doctor_Request".equals(msg.getSubject())){
				holder.message.setText("患者姓名："+msg.getMessage());
			}else{ 
				holder.message.setText(msg.getMessage());
			}
			// The stored time is passed to Date as epoch milliseconds and formatted with the
			// device's locale.
			holder.time.setText((new Date(msg.getTime())).toLocaleString());  
			// Visibility is set in both branches so that a recycled row that showed the marker
			// loses it for a read message.
			if(msg.getStatus() == NotificationMesageStatus.UNREAD){
				holder.status.setVisibility(View.VISIBLE);
			}else{ 
				holder.status.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	@Override
	public int getCount() {
		// Both branches return the list size, and an empty list gives 0 either way.
		if(msgLists.isEmpty()){
			return 0;
		}else{ 
			return msgLists.size();
		}
	}

	@Override
	public Object getItem(int position) {
		return msgLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private static class ViewHolder {
		// 消息的内容
		TextView message;
		// 消息的主题
		TextView subject;
		// 消息的接收或发送的日期
		TextView time;
		// 消息的读取状态，是否已经被读取
		ImageView status;
	}

}
