/*
 * Lists diagnosis notification messages in a RecyclerView and lets the doctor accept ("grab") one.
 * A click on a row button runs a network and verification check, then acceptTask. acceptTask calls
 * the server on a worker thread, marks the message READ and stores it through
 * AppNotificationMessageDao whatever the outcome. It then posts 901 (success) or 902 (failure) to
 * the adapter's Handler. On the UI side, the Handler closes the loading dialog, opens the
 * diagnosis screen on success, and reloads the whole list from the DAO in both cases.
 */
package com.selbetor.chatui.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selbetor.chatui.AppDoctorApplication;
import com.selbetor.chatui.R;
import com.selbetor.chatui.activity.diagnosis.ManulaDiagnosisActivity;
import com.selbetor.chatui.db.AppNotificationMessageDao;
import com.selbetor.chatui.utils.CommonUtils;
import com.selbetor.chatui.utils.HXPreferenceUtils;
import com.selbetor.chatui.utils.UIHelper;
import com.selbetor.chatui.widget.LoadingDialog;
import com.selbetor.chatui.widget.UIToast;
import com.selbetor.model.domain.enumutil.NotificationMesageStatus;
import com.selbetor.model.domain.model.AppNotificationMessage;
import com.selbetor.model.domain.model.Doctor;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ReceiveOrderAdapter extends RecyclerView.Adapter<ReceiveOrderAdapter.ViewHolder>{

	private Context context;
	private List<AppNotificationMessage> listMsgs;
	private LayoutInflater inflater;
	private Doctor doctor;
	private LoadingDialog loaDialog;
	
	/**
	 * Created without a Looper, so it binds to the thread that builds the adapter. Worker-thread
	 * results therefore reach the views on that thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 901:
				if (loaDialog != null && loaDialog.isShowing()) {
					loaDialog.dismiss();
				}
				// The message object is the same instance acceptTask updated, already set to READ.
				AppNotificationMessage appMessage = (AppNotificationMessage) msg.obj;
				UIToast.showToast(context, "抢单成功", 0);
				
				// 跳转到诊断页面
				Intent intent = new Intent(context, ManulaDiagnosisActivity.class);
				intent.putExtra("messageId", appMessage.getMsgId());
				intent.putExtra("ecgDataId", appMessage.getMsgEaseMobString());
				intent.putExtra("notify", false);
				intent.putExtra("Regular_Check", "no");
				context.startActivity(intent);
				
				// 刷新界面
				setListMsgs(AppNotificationMessageDao.getIntance().getDiagnosisMessagesList());
				notifyDataSetChanged();
				break;

			case 902:
				if (loaDialog != null && loaDialog.isShowing()) {
					loaDialog.dismiss();
				}
				UIToast.showToast(context, "抢单失败", 1);
				setListMsgs(AppNotificationMessageDao.getIntance().getDiagnosisMessagesList());
				notifyDataSetChanged();
				break;

			default:
				break;
			}
		};
	};
	
	public ReceiveOrderAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.listMsgs = new ArrayList<AppNotificationMessage>();
		// The doctor is read once here. Later changes in the application's doctor are not seen by
		// this adapter.
		doctor = AppDoctorApplication.getInstance().getDoctor();
		loaDialog = new LoadingDialog(context);
	}
	
	public List<AppNotificationMessage> getListMsgs() {
		return listMsgs;
	}

	public void setListMsgs(List<AppNotificationMessage> listMsgs) {
		// The given list is copied into the adapter's own list rather than kept, so the caller's
		// list is never emptied.
		this.listMsgs.clear();
		this.listMsgs.addAll(listMsgs);
		notifyDataSetChanged();
	}

	public void setListMessage(AppNotificationMessage appNotificationMessage) {
		// Appends at the end and refreshes all rows.
		this.listMsgs.add(appNotificationMessage);
		notifyDataSetChanged();
	}
	
	@Override
	public int getItemCount() {
		return listMsgs.size();//list of data
	}

	public class ViewHolder extends RecyclerView.ViewHolder {
        TextView detail;
        ImageView readState;
        TextView time;
        Button receiveBtn;
        Button deleteBtn;

		public ViewHolder(View view) {
			super(view);
		}

	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = inflater.inflate(R.layout.receive_item, parent, false);
		ViewHolder viewHolder = new ViewHolder(view);
		viewHolder.detail = (TextView) view.findViewById(R.id.receive_item_detail);
		viewHolder.readState = (ImageView) view.findViewById(R.id.receive_item_readstate);
		viewHolder.time = (TextView) view.findViewById(R.id.receive_item_time);
		viewHolder.receiveBtn = (Button) view.findViewById(R.id.receive_item_agree);
		viewHolder.deleteBtn = (Button) view.findViewById(R.id.receive_item_delete);
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
		final AppNotificationMessage appMessage = listMsgs.get(position);
		
		// For a null entry the row keeps whatever text and listener it was last bound with.
		if (appMessage != null) {
			holder.detail.setText(appMessage.getMessage());
			// getTime is used as epoch milliseconds and formatted in the device locale.
			holder.time.setText(new Date(appMessage.getTime()).toLocaleString());
			// For READ messages the unread marker is hidden and the button shows a finished label;
			// otherwise the marker shows and the button offers to take the order.
			if (appMessage.getStatus() == NotificationMesageStatus.READ) {
				holder.readState.setVisibility(View.GONE);
				holder.receiveBtn.setText("完成");
			} else {
				holder.receiveBtn.setText("热情复核");
				holder.readState.setVisibility(View.VISIBLE);
			}
			
			holder.receiveBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (CommonUtils.isNetWorkConnected(context) == false) { // 当前网络已断开
						UIToast.showToast(context, "网络不可用", 2);
						return;
					}
					
					// 未认证的医生不可抢单
					if (doctor != null && !doctor.isProved()) {
						Toast.makeText(context, "请在个人信息中认证", Toast.LENGTH_LONG).show();
						return;
					}
					
					// The status is read at click time, so a message that became READ after
					// binding is still refused.
					if (appMessage.getStatus() == NotificationMesageStatus.READ) {
						UIToast.showToast(context, "已完成", 1);
						return;
					}
					
					acceptTask(appMessage);
				}
				
			});

		}
	}

	protected void acceptTask(final AppNotificationMessage appMsg) {
		if (CommonUtils.isNetWorkConnected(context) == false) { // 当前网络已断开
			UIToast.showToast(context, "网络不可用", 2);
			return;
		}
		
		// The dialog stays open until the Handler handles 901 or 902.
		loaDialog.setLoadText("正在抢单，请稍候...");
		loaDialog.show();
		
		new Thread(new Runnable() {
			public void run() {
				String idCard = null;
				// The ID card number comes from the cached doctor if one exists, otherwise from
				// stored preferences.
				if (doctor == null) {
					idCard = HXPreferenceUtils.getInstance().getUserIdCardNo();
				}else {
					idCard = doctor.getIdCardNo();
				}
				// A null result from acceptDiagnosis counts as success; any non-null result counts
				// as failure.
				if(null == UIHelper.acceptDiagnosis(idCard, appMsg.getMsgEaseMobString(), true, appMsg.getMsgLevel())) { // 抢单成功
					appMsg.setStatus(NotificationMesageStatus.READ);
					AppNotificationMessageDao.getIntance().updateMessage(appMsg);
					// 通知主线程刷新
					Message msg = handler.obtainMessage(901);
					msg.obj = appMsg;
					handler.sendMessage(msg);
				} else {
					// 抢单失败
					appMsg.setStatus(NotificationMesageStatus.READ);
					AppNotificationMessageDao.getIntance().updateMessage(appMsg);
					handler.sendEmptyMessage(902);
				}
			}
		}).start();
	}

}
