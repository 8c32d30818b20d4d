/*
 * Lists the stored notification messages that
 * AppNotificationMessageDao.getExceptDiagnosisMessagesList returns, and lets the user open one or
 * delete it from a long-press menu. onStart reloads the list into the adapter and registers with
 * NoticeMessageObserver, and onStop unregisters, so update() refreshes the list only while the
 * screen is visible. A tap marks the message READ, saves it, and picks the next screen from its
 * subject. An unanswered regular-check request opens ManulaDiagnosisActivity and every other
 * message opens NotifyDetailActivity with the message attached.
 */
package com.selbetor.chatui.activity.mynotification;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selbetor.chatui.R;
import com.selbetor.chatui.activity.BaseActivity;
import com.selbetor.chatui.activity.diagnosis.ManulaDiagnosisActivity;
import com.selbetor.chatui.adapter.NotitficationMsgAdapter;
import com.selbetor.chatui.db.AppNotificationMessageDao;
import com.selbetor.chatui.observer.NoticeMessageObserver;
import com.selbetor.model.domain.enumutil.NotificationMesageStatus;
import com.selbetor.model.domain.enumutil.NotifyDoctorAskStatus;
import com.selbetor.model.domain.model.AppNotificationMessage;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Implements Observer so that newly arriving notifications can redraw the list while it is on
 * screen.
 */
public class MyNotificationActivity extends BaseActivity implements AdapterView.OnItemClickListener, Observer {

	private ListView listView;
	
	private NotitficationMsgAdapter adapter;
	/**
	 * The last tapped message, set in onItemClick before it is routed.
	 */
	private AppNotificationMessage message;
	/**
	 * Context-menu positions are used directly as indexes into this list, so it must hold the rows
	 * in the order the list view shows them.
	 */
	private List<AppNotificationMessage> appMsgs;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification_msg);
		
		((TextView)findViewById(R.id.title_name)).setText("系统通知");
		listView = (ListView) findViewById(R.id.list);
		adapter = new NotitficationMsgAdapter(this);
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(this);
		// The menu has a single entry with item id 0, which onContextItemSelected treats as
		// delete.
		listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
				menu.add(0, 0, 0, "删除");
			}
			
		});
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Reloading here, and not only in onCreate, lets read or answered status saved on another
		// screen show when the user comes back.
		appMsgs = AppNotificationMessageDao.getIntance().getExceptDiagnosisMessagesList();
		adapter.setMsgLists(appMsgs);
		
		// This is paired with deleteObserver in onStop, so the activity gets no callbacks while
		// hidden and is not left registered after it stops.
		NoticeMessageObserver.getInstance().addObserver(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		NoticeMessageObserver.getInstance().deleteObserver(this);
	}
	
	public void back(View view){
		finish();
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// info.position is the long-pressed row, used below both to fetch the message and to
		// remove it after confirmation.
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		switch (item.getItemId()) {
		case 0:
			final AppNotificationMessage msg = appMsgs.get(info.position);
			// Review requests for either subject spelling can't be deleted while their askStatus
			// is still UNASK; a toast is shown and no dialog opens.
			if(msg.getSubject().equals("Ecg__Regular_Check_Request") || msg.getSubject().equals("Ecg__Free_Check_Request") || 
					msg.getSubject().equals("首选医生复核") || msg.getSubject().equals("专职医生复核")){
				if(msg.getAskStatus() == NotifyDoctorAskStatus.UNASK){
					Toast.makeText(this, "还未读图，不可以删除", Toast.LENGTH_LONG).show();
					return false;
				}
			}
			// Preferred-doctor requests follow the same rule: they must be handled before they can
			// be deleted.
			if(msg.getSubject().equals("Prefer_Doctor_Request") || msg.getSubject().equals("我的患者请求")){
				if(msg.getAskStatus() == NotifyDoctorAskStatus.UNASK){
					Toast.makeText(this, "还没有处理首选医生设置，不可以删除", Toast.LENGTH_LONG).show();
					return false;
				}
			}
			
			// Nothing is deleted until the user confirms, and msg and info are final so the dialog
			// listener can use them later.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("友情提示");
			builder.setMessage("您确定删除选中的消息？");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The database row is deleted by id first, then the same position is removed
					// from the in-memory list and the adapter is told to redraw.
					AppNotificationMessageDao.getIntance().deleteMessage(msg.getId());
					appMsgs.remove(info.position);	
					adapter.notifyDataSetChanged();
					dialog.dismiss();
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.show();
			break;
		default:
			break;
		}
		// The default result is returned even after the dialog is shown; the deletion itself
		// happens later in the dialog callback.
		return super.onContextItemSelected(item);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// The item comes from the adapter at the tapped position, not from appMsgs.
		message = (AppNotificationMessage) parent.getItemAtPosition(position);
		//常规复核，首选医生
		if(message.getSubject().equals("Ecg__Regular_Check_Request") || message.getSubject().equals("首选医生复核")){
			//先判断是不是已经复核过
			if(message.getAskStatus() == NotifyDoctorAskStatus.ASK){
				Toast.makeText(this, "已经读图完毕", Toast.LENGTH_LONG).show();
				return;
			}
			Intent intent = new Intent();
			intent.setClass(this, ManulaDiagnosisActivity.class);
			
			// The ECG data id is carried in getMsgEaseMobString, and "Regular_Check" = "yes" marks
			// this as a regular check for the diagnosis screen.
			intent.putExtra("ecgDataId", message.getMsgEaseMobString());
			intent.putExtra("notify", false);
			intent.putExtra("Regular_Check", "yes");
			intent.putExtra("messageId", message.getMsgId());
			
			// The message is marked READ and saved before leaving, so the reload in onStart shows
			// it as read on return.
			message.setStatus(NotificationMesageStatus.READ);
			AppNotificationMessageDao.getIntance().updateMessage(message);
			
			startActivity(intent);
		}else if(message.getSubject().equals("Prefer_Doctor_Request") || message.getSubject().equals("我的患者请求")){
			Intent intent = new Intent();
			intent.setClass(this, NotifyDetailActivity.class);
			intent.putExtra("msg", message);
			message.setStatus(NotificationMesageStatus.READ);
			AppNotificationMessageDao.getIntance().updateMessage(message);
			
			startActivity(intent);
		}else if (message.getSubject().equals("Order_Diagnosis") || message.getSubject().equals("Manual_Diagnosis") || message.getSubject().equals("复核费") || message.getSubject().equals("咨询费")) {
			Intent intent = new Intent();
			intent.setClass(this, NotifyDetailActivity.class);
			intent.putExtra("msg", message);
			message.setStatus(NotificationMesageStatus.READ);
			AppNotificationMessageDao.getIntance().updateMessage(message);
			
			startActivity(intent);
		}else if(message.getSubject().equals("Ecg__Free_Check_Request") || message.getSubject().equals("专职医生复核")){
			Intent intent = new Intent();
			intent.setClass(this, NotifyDetailActivity.class);
			intent.putExtra("msg", message);
			message.setStatus(NotificationMesageStatus.READ);
			AppNotificationMessageDao.getIntance().updateMessage(message);
			startActivity(intent);
		}else {
			Intent intent = new Intent();
			intent.setClass(this, NotifyDetailActivity.class);
			intent.putExtra("msg", message);
			message.setStatus(NotificationMesageStatus.READ);
			AppNotificationMessageDao.getIntance().updateMessage(message);
			
			startActivity(intent);
		}
	}
	
	@Override
	public void update(Observable observable, Object object) {
		// Only AppNotificationMessage payloads trigger a reload. The reload is posted to the UI
		// thread because the adapter is changed and the notifying thread is not known here.
		if (object instanceof AppNotificationMessage) {
			runOnUiThread(() ->{
				appMsgs = AppNotificationMessageDao.getIntance().getExceptDiagnosisMessagesList();
				adapter.setMsgLists(appMsgs);
			});
			
		}
	}
}
