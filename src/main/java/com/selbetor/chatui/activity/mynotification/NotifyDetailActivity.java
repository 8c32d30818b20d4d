/*
 * Shows one notification in detail and lets the doctor act on it. onCreate needs a logged-in
 * doctor and the "msg" extra. initView binds the views and setView picks the heading and which
 * action controls appear from the message subject. Agree and reject mark the message ASK locally,
 * then DealPerferDoctor sends the choice through UIHelper.dealPerferDoctor. The free-check button
 * starts a worker thread that refreshes the token and calls acceptFreeDiagnosisTask; its outcome
 * comes back to handler as code 109, 110 or 111, which either opens ManulaDiagnosisActivity or
 * shows a dialog whose OK closes the screen.
 */
package com.selbetor.chatui.activity.mynotification;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbetor.chatui.AppDoctorApplication;
import com.selbetor.chatui.R;
import com.selbetor.chatui.activity.BaseActivity;
import com.selbetor.chatui.activity.diagnosis.ManulaDiagnosisActivity;
import com.selbetor.chatui.db.AppNotificationMessageDao;
import com.selbetor.chatui.utils.CommonUtils;
import com.selbetor.chatui.utils.HXPreferenceUtils;
import com.selbetor.chatui.utils.UIHelper;
import com.selbetor.chatui.widget.UIToast;
import com.selbetor.model.domain.enumutil.NotifyDoctorAskStatus;
import com.selbetor.model.domain.model.AppNotificationMessage;
import com.selbetor.model.domain.model.AuthToken;
import com.selbetor.model.domain.model.Doctor;
import com.selbetor.model.domain.model.ResultPassHelper;
import com.selbetor.model.interfaces.inter_other.SelbeTorECGData;
import com.selbetor.model.util.NetWorkService;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class NotifyDetailActivity extends BaseActivity implements View.OnClickListener {
	private TextView title;
	/**
	 * 时间、主题、内容
	 */
	private TextView time, theme, message;
	/**
	 * Container shown only for a preferred-doctor request that is not yet answered; onPostExecute
	 * hides it again after a successful send.
	 */
	private LinearLayout layout;

	private Button agreeBtn, rejectBtn, freeCheckBtn;

	/**
	 * getTime is passed to new Date(long), so it is read as milliseconds since the epoch and
	 * printed as date and time to the second.
	 */
	private SimpleDateFormat formatter;
	/**
	 * Cached doctor from the application; a null value means the login has expired and the screen
	 * closes.
	 */
	private Doctor doctor;
	private AppNotificationMessage notificationMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nofity_detail);

		title = (TextView) findViewById(R.id.title_name);
		title.setText("通知详情");

		// The loading dialog is made non-cancelable so it stays up until a handler or
		// onPostExecute dismisses it.
		loaDialog.setCancelable(false);

		formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		doctor = AppDoctorApplication.getInstance().getDoctor();
		if (doctor == null) {
			finishALlDialog(this, "验证已过期，请重新登录");
			// Returning here skips initView and setView, which would otherwise use views and a
			// message without a logged-in doctor.
			return;
		}

		// The message must be present; setView dereferences it at once.
		notificationMessage = (AppNotificationMessage) getIntent().getSerializableExtra("msg");

		initView();
		setView();
	}

	private void initView() {
		time = (TextView) findViewById(R.id.notify_detail_time);
		theme = (TextView) findViewById(R.id.nofity_detail_theme);
		message = (TextView) findViewById(R.id.notify_detail_msg);
		layout = (LinearLayout) findViewById(R.id.notify_detail_l);
		agreeBtn = (Button) findViewById(R.id.notify_detail_agree);
		rejectBtn = (Button) findViewById(R.id.notify_detail_reject);
		freeCheckBtn = (Button) findViewById(R.id.notify_detail_freeBtn);

		agreeBtn.setOnClickListener(this);
		rejectBtn.setOnClickListener(this);
		freeCheckBtn.setOnClickListener(this);
	}

	private void setView() {
		time.setText(formatter.format(new Date(notificationMessage.getTime())));
		// Each branch matches two spellings of the subject and sets the same heading for both.
		if (notificationMessage.getSubject().equals("Prefer_Doctor_Request")
				|| notificationMessage.getSubject().equals("我的患者请求")) {
			message.setText("患者姓名：" + notificationMessage.getMessage());
			// Agree and reject stay available only while askStatus is not ASK, so an answered
			// request can't be answered again from here.
			if (notificationMessage.getAskStatus() == NotifyDoctorAskStatus.ASK) {
				layout.setVisibility(View.GONE);
			} else {
				layout.setVisibility(View.VISIBLE);
			}
			freeCheckBtn.setVisibility(View.GONE);
			theme.setText("我的患者请求");
		} else if (notificationMessage.getSubject().equals("Ecg__Regular_Check_Request")
				|| notificationMessage.getSubject().equals("首选医生复核")) {
			theme.setText("首选医生复核");
			message.setText(notificationMessage.getMessage());
			layout.setVisibility(View.GONE);
			freeCheckBtn.setVisibility(View.GONE);
		} else if (notificationMessage.getSubject().equals("Manual_Diagnosis")
				|| notificationMessage.getSubject().equals("复核费")) {
			theme.setText("专家读图费用");
			message.setText(notificationMessage.getMessage());
			layout.setVisibility(View.GONE);
			freeCheckBtn.setVisibility(View.GONE);
		} else if (notificationMessage.getSubject().equals("Order_Diagnosis")
				|| notificationMessage.getSubject().equals("咨询费")) {
			theme.setText("咨询费用");
			message.setText(notificationMessage.getMessage());
			layout.setVisibility(View.GONE);
			freeCheckBtn.setVisibility(View.GONE);
		} else if (notificationMessage.getSubject().equals("proved") || notificationMessage.getSubject().equals("认证状态")) {
			theme.setText("认证状态");
			message.setText(notificationMessage.getMessage());
			// Only a message containing "已通过" sets the cached doctor as proved.
			if(notificationMessage.getMessage().contains("已通过")){
				// This local shadows the field and changes the application's cached doctor, not
				// this screen's copy.
				Doctor doctor = AppDoctorApplication.getInstance().getDoctor();
				doctor.setProved(true);
				AppDoctorApplication.getInstance().setDoctor(doctor);
				System.out.println("认证状态："+AppDoctorApplication.getInstance().getDoctor().isProved());
			}
			freeCheckBtn.setVisibility(View.GONE);
			layout.setVisibility(View.GONE);
		} else if (notificationMessage.getSubject().equals("Ecg__Free_Check_Request")
				|| notificationMessage.getSubject().equals("专职医生复核")) {
			theme.setText("专家读图详情");
			message.setText(notificationMessage.getMessage());
			layout.setVisibility(View.GONE);
			// The accept button appears only while the request is unanswered; onClick checks the
			// status again before sending.
			if (notificationMessage.getAskStatus() == NotifyDoctorAskStatus.ASK) {
				freeCheckBtn.setVisibility(View.GONE);
			} else {
				freeCheckBtn.setVisibility(View.VISIBLE);
			}
		}else if("searchAble".equals(notificationMessage.getSubject()) || "值班状态".equals(notificationMessage.getSubject()) ){
			theme.setText("值班状态");
			message.setText(notificationMessage.getMessage());
			freeCheckBtn.setVisibility(View.GONE);
			layout.setVisibility(View.GONE);
		}else if("enabled".equals(notificationMessage.getSubject()) || "账户状态".equals(notificationMessage.getSubject()) ){
			theme.setText("账户状态");
			message.setText(notificationMessage.getMessage());
			freeCheckBtn.setVisibility(View.GONE);
			layout.setVisibility(View.GONE);
		}
		else {
			// Any other subject is shown as the heading exactly as received.
			theme.setText(notificationMessage.getSubject());
			message.setText(notificationMessage.getMessage());
			layout.setVisibility(View.GONE);
			freeCheckBtn.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.notify_detail_agree:
			// Each action checks connectivity first and does nothing more without a network.
			if (!CommonUtils.isNetWorkConnected(this)) {
				UIToast.showToast(this, "网络不可用", 2);
				return;
			}
			dealPerfer(true);
			break;
		case R.id.notify_detail_reject:
			if (!CommonUtils.isNetWorkConnected(this)) {
				UIToast.showToast(this, "网络不可用", 2);
				return;
			}
			dealPerfer(false);
			break;

		case R.id.notify_detail_freeBtn:
			if (!CommonUtils.isNetWorkConnected(this)) {
				UIToast.showToast(this, "网络不可用", 2);
				return;
			}
			// An already-answered free check shows a dialog that closes the screen instead of
			// sending again.
			if (notificationMessage.getAskStatus() == NotifyDoctorAskStatus.ASK) {
				noticeDialog("已经复核完毕");
				return;
			}
			loaDialog.setLoadText("正在接收读图请求...");
			loaDialog.show();
			new Thread(new Runnable() {		
				@Override
				public void run() {
					String reply = null;
					AuthToken token = null;
					try {
						// The token is refreshed on this worker thread. A null token is reported
						// with the same code 109 as an exception.
						token = CommonUtils.refreshToken();
						if(token == null){
							handler.sendEmptyMessage(109);
							return;
						}
					
						SelbeTorECGData selbeTorECGData = NetWorkService.createStringApi(SelbeTorECGData.class,HXPreferenceUtils.getInstance().getServerHost());
						// getMsgEaseMobString is parsed with Long.valueOf, so a non-numeric id
						// throws inside this try and ends as code 109.
						reply = selbeTorECGData.acceptFreeDiagnosisTask("Bearer "+token.getAccess_token(),
								doctor.getIdCardNo(),Long.valueOf( notificationMessage.getMsgEaseMobString()));
					} catch (Exception e1) {
						e1.printStackTrace();
						//请求服务器失败
						handler.sendEmptyMessage(109);
						return;
					}
	
					// An empty or null reply is sent as 110, which opens the diagnosis screen. Any
					// text is sent as 111 and shown to the user.
					if (TextUtils.isEmpty(reply)) {
						handler.sendEmptyMessage(110);
					} else {
						Message replyMessage = handler.obtainMessage(111);
						replyMessage.obj = reply;
						handler.sendMessage(replyMessage);
					}
				}
			
			}).start();
		}
	}
	
	private void dealPerfer(boolean preferFlag){
		//不管是同意还是不同意都把消息改为已处理
		notificationMessage.setAskStatus(NotifyDoctorAskStatus.ASK);
		AppNotificationMessageDao.getIntance().updateMessage(notificationMessage);
		
		DealPerferDoctor dealPerferDoctor = new DealPerferDoctor();
		dealPerferDoctor.execute(preferFlag);	
	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and can touch views and dialogs started from the worker thread.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 110 opens ManulaDiagnosisActivity with "Regular_Check" = "yes_free" and closes this
			// screen.
			case 110:
				if (loaDialog != null && loaDialog.isShowing()) {
					loaDialog.dismiss();
				}
				
				Intent intent = new Intent(NotifyDetailActivity.this, ManulaDiagnosisActivity.class);
				intent.putExtra("messageId", notificationMessage.getMsgId());
				intent.putExtra("ecgDataId", notificationMessage.getMsgEaseMobString());
				intent.putExtra("notify", false);
				intent.putExtra("Regular_Check", "yes_free");
				startActivity(intent);
				finish();
				
				break;
			// 111 marks the message ASK, saves it, and shows the server's reply in a dialog that
			// closes the screen.
			case 111:
				if (loaDialog != null && loaDialog.isShowing()) {
					loaDialog.dismiss();
				}
				
				String reply = (String) msg.obj;
				notificationMessage.setAskStatus(NotifyDoctorAskStatus.ASK);
				AppNotificationMessageDao.getIntance().updateMessage(notificationMessage);
				noticeDialog(reply);
				break;
			
			// 109 covers a missing token and any exception; it shows a failure dialog without
			// changing the message.
			case 109:
				if (loaDialog != null && loaDialog.isShowing()) {
					loaDialog.dismiss();
				}
				
				noticeDialog("您的复核请求没有发送成功");
				break;
			default:
				break;
			}
		};
	};

	public void back(View view) {
		finish();
	}

	/**
	 * The dialog can't be cancelled, and its OK button also finishes the activity, so each handler
	 * result ends on this screen closing.
	 */
	private void noticeDialog(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("友情提示");
		builder.setMessage(msg);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});
		builder.setCancelable(false);
		builder.show();
	}

	/**
	 * Sends the agree or reject choice off the main thread, with the loading dialog shown from
	 * onPreExecute until onPostExecute.
	 */
	class DealPerferDoctor extends AsyncTask<Boolean, Void, ResultPassHelper> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loaDialog.setLoadText("正在发送...");
			loaDialog.show();
		}

		@Override
		protected ResultPassHelper doInBackground(Boolean... params) {
			// The flag passed from dealPerfer: true for agree, false for reject.
			boolean preferFlag = params[0];

			// Sends the current doctor's id card number together with the requester's id card
			// number taken from the message.
			return UIHelper.dealPerferDoctor(doctor.getIdCardNo(),
					notificationMessage.getMsgRegisterIdCardNo(), preferFlag);
		}

		@Override
		protected void onPostExecute(ResultPassHelper passHelper) {
			super.onPostExecute(passHelper);
			if (loaDialog != null && loaDialog.isShowing()) {
				loaDialog.dismiss();
			}
			// A null result counts as failure and the screen stays open. Any other result hides
			// the action area and closes the screen.
			if (passHelper == null) {
				UIToast.showToast(NotifyDetailActivity.this, "发送失败", 1);
			} else {
				UIToast.showToast(NotifyDetailActivity.this, "发送成功", 1);
				layout.setVisibility(View.GONE);
				finish();
			}
		}
	}

}
