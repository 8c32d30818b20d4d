/*
 * Shows orders with alternating row shading, the creation time, a status label chosen from the
 * order status, and the patient name. setOrderList replaces the backing list and redraws. getView
 * reuses rows through the ViewHolder in each row's tag. getMessageDigest, with the getString
 * helper, turns a Hyphenate chat message into a short text summary built from string resources.
 */
package com.selbetor.chatui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.selbetor.chatui.R;
import com.selbetor.model.domain.enumutil.OrderStatus;
import com.selbetor.model.domain.model.Order;

import java.util.ArrayList;

public class OrderListAdapter extends BaseAdapter {
	private LayoutInflater lInflater;
	private ArrayList<Order> orderList;
	private Context context;

	public OrderListAdapter(Context context) {
		this.context = context;
		this.lInflater = LayoutInflater.from(this.context);
		orderList = new ArrayList<Order>();
	}

	@Override
	public int getCount() {
		return orderList.size();
	}

	@Override
	public Object getItem(int position) {
		// On an empty list this returns null instead of indexing into it.
		return orderList.isEmpty() ? null : orderList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * When a different list arrives the previous one is cleared in place; after that the caller's
	 * list is used directly.
	 */
	public void setOrderList(ArrayList<Order> orderList) {
		if (this.orderList != orderList) {
			this.orderList.clear();
		}
		this.orderList = orderList;
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = lInflater.inflate(R.layout.row_order, null);
			holder.message = (TextView) convertView
					.findViewById(R.id.problemlist_textview_question);
			holder.patientName = (TextView) convertView
					.findViewById(R.id.problemlist_textview_name);
			holder.status = (TextView) convertView
					.findViewById(R.id.problemlist_textview_status);
			holder.time = (TextView) convertView
					.findViewById(R.id.problemlist_textview_time);
			holder.unreadLabel = (TextView) convertView
					.findViewById(R.id.unread_msg);
			holder.price = (TextView) convertView
					.findViewById(R.id.textview_price);
			holder.list_item_layout = (LinearLayout) convertView
					.findViewById(R.id.list_item_layout);
			holder.city = (TextView) convertView.findViewById(R.id.problemlist_textview_city);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Even positions get the plain background and odd ones the grey one, so positions 0, 1 and
		// 2 give plain, grey, plain.
		if (position % 2 == 0) {
			holder.list_item_layout.setBackgroundResource(R.drawable.mm_listitem);
		} else {
			holder.list_item_layout.setBackgroundResource(R.drawable.mm_listitem_grey);
		}

		// Tags the message view with the order id so that code holding only that view can find its
		// order.
		holder.message.setTag(orderList.get(position).getId());
		
		if(orderList.get(position).getCreationTime() !=null){
			holder.time.setText(orderList.get(position).getCreationTime().toLocaleString());
		}else{
			// Clearing the text keeps a recycled row from showing the previous order's time.
			holder.time.setText(null);
		}
		
		// The status is stored as an int and compared with enum ordinals, so the declaration order
		// of OrderStatus must match the stored values.
		if(orderList.get(position).getStatus() == OrderStatus.rejected.ordinal()){
			holder.status.setText("已拒绝");
			// A rejected order shows its note in the message view and hides the price.
			holder.message.setText(orderList.get(position).getNote());
			holder.price.setVisibility(View.GONE);
		}else if(orderList.get(position).getStatus() == OrderStatus.canceled.ordinal()){ 
			holder.status.setText("患者已取消");
			holder.message.setText(null);
			holder.price.setVisibility(View.GONE);
		}else if(orderList.get(position).getStatus() == OrderStatus.completed.ordinal()){ 
			holder.price.setVisibility(View.VISIBLE);
			holder.status.setText("已完成解答");
			holder.message.setText(null);
			// Only completed orders show the price; for example, a price of 30 renders "费率:30元".
			holder.price.setText("费率:"+orderList.get(position).getPrice()+"元");
		}
		holder.patientName.setText("患者:"+orderList.get(position).getUserName());
		return convertView;

	}

	/**
	 * Resolves a string resource through the given context.
	 */
	String getString(Context context, int resId) {
		return context.getResources().getString(resId);
	}

	/**
	 * Builds a one-line summary by message type. Most types map to a fixed resource label, images
	 * append the file name, and text messages use the body text itself.
	 */
	private String getMessageDigest(EMMessage message, Context context) {
		String digest = "";
		switch (message.getType()) {
		case LOCATION: // 位置消息
			// A received location message formats its resource string with the sender's id and
			// returns at once; a sent one uses the prefix label.
			if (message.direct() == EMMessage.Direct.RECEIVE) {
				digest = getString(context, R.string.location_recv);
				digest = String.format(digest, message.getFrom());
				return digest;
			} else {
				digest = getString(context, R.string.location_prefix);
			}
			break;
		case IMAGE: // 图片消息
			EMImageMessageBody imageBody = (EMImageMessageBody) message.getBody();
			digest = getString(context, R.string.picture) + imageBody.getFileName();
			break;
		case VOICE:// 语音消息
			digest = getString(context, R.string.voice);
			break;
		case VIDEO: // 视频消息
			digest = getString(context, R.string.video);
			break;
		case TXT: // 文本消息
			// A text message whose is_voice_call attribute is set (it defaults to false) gets the
			// voice-call label before its text.
			if (message.getBooleanAttribute("is_voice_call", false)) {
				EMTextMessageBody txtBody = (EMTextMessageBody) message.getBody();
				digest = getString(context, R.string.voice_call) + txtBody.getMessage();
			} else {
				EMTextMessageBody txtBody = (EMTextMessageBody) message.getBody();
				digest = txtBody.getMessage();
			}
			break;
		case FILE: // 普通文件消息
			digest = getString(context, R.string.file);
			break;
		// Any other type is logged to stderr and yields an empty summary.
		default:
			System.err.println("error, unknow type");
			return "";
		}

		return digest;
	}

	private class ViewHolder {
		TextView message;
		TextView patientName;
		TextView status;
		TextView time;
		TextView unreadLabel;
		TextView price;
		LinearLayout list_item_layout;
		TextView city;
	}

}
