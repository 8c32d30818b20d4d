/*
 * Shows one review message in detail: the patient's data and the ECG diagnosis, both fetched on a
 * worker thread and handed to a main-thread handler as message codes 73 (patient) and 75 (ECG).
 * onCreate reads the message from the intent, builds the progress dialog, binds the views and then
 * starts the fetch. The ECG result kept in eph is what the scan button forwards to
 * ECGFileDetailActivity. The call button dials the number currently shown in the phone field,
 * after a regex check and a confirmation dialog.
 */
package com.selbetor.chatui.activity.order;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selbetor.chatui.R;
import com.selbetor.chatui.activity.BaseActivity;
import com.selbetor.chatui.activity.data.ECGFileDetailActivity;
import com.selbetor.chatui.utils.CommonUtils;
import com.selbetor.chatui.utils.StringUtil;
import com.selbetor.chatui.utils.UIHelper;
import com.selbetor.chatui.widget.UIToast;
import com.selbetor.model.domain.model.AppNotificationMessage;
import com.selbetor.model.domain.model.ECGDataPassHelper;
import com.selbetor.model.domain.model.Patient;
import com.selbetor.model.util.ECGDataUtil;
import com.selbetor.model.util.RegexUtil;

public class ECGDiagCheckActivity extends BaseActivity implements View.OnClickListener {

	private TextView name, age, phone, med_hos, autoDiag, manulDiag, tesTime, doComment;
	private Button ecgScanBtn,callPhoneBtn;
	private ECGDataPassHelper eph;
	private ProgressDialog pDialog;
	private AppNotificationMessage appMsg;
	private ScrollView scrollView;
	private RegexUtil regexUtil;

	/**
	 * A Handler built with no Looper binds to the thread that creates it; this field is
	 * initialised on the main thread, so handleMessage may touch views.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				// 心电数据
				case 75:
					// The dialog is closed for every 75 message, including the empty one the
					// worker sends when no ECG was found, so the spinner never stays up after the
					// fetch ends.
					if (pDialog != null && pDialog.isShowing()) {
						pDialog.dismiss();
					}
					// With an empty 75 message obj is null, so eph is reset to null and the scan
					// button then reports that there is no ECG data.
					eph = (ECGDataPassHelper) msg.obj;

					if (eph != null) {
						initECGData(eph);
					}
					break;
				// 患者详细信息
				case 73:
					// The worker posts 73 only with a non-null patient, so initPatData is never
					// given null from here.
					Patient pat = (Patient) msg.obj;

					initPatData(pat);
					break;

			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ecgdiag_check);

		TextView titleTextView = (TextView) findViewById(R.id.title_name);
		titleTextView.setText("紧急复核详情");

		regexUtil = new RegexUtil();
		// The key "msg" matches the extra set by ECGCheckFragment.
		appMsg = (AppNotificationMessage) this.getIntent().getSerializableExtra("msg");

		// Returning here skips initView and getData, so no button listeners are set and pDialog
		// stays null.
		if (appMsg == null) {
			UIToast.showToast(this, "没有复核数据", 1);
			return;
		}

		// pDialog must exist before getData shows it, and initView must bind the fields before any
		// handler message can fill them.
		pDialog = new ProgressDialog(this);
		initView();
		getData();
	}

	private void initView() {

		scrollView = (ScrollView)findViewById(R.id.ecgdiag_scrollview);
		name = (TextView) findViewById(R.id.ecgdiag_pati_name);
		age = (TextView) findViewById(R.id.ecgdiag_pati_age);
		phone = (TextView) findViewById(R.id.ecgdiag_pati_phone);
		med_hos = (TextView) findViewById(R.id.ecgdiag_pati_medhos);
		autoDiag = (TextView) findViewById(R.id.ecgdiag_pati_autodiag);
		manulDiag = (TextView) findViewById(R.id.ecgdiag_pati_manulDiag);
		tesTime = (TextView) findViewById(R.id.ecgdiag_pati_tesTime);
		doComment = (TextView) findViewById(R.id.ecgdiag_pati_docomment);
		ecgScanBtn = (Button) findViewById(R.id.ecgdiag_pati_ecgbtn);
		callPhoneBtn = (Button)findViewById(R.id.ecgdiag_pati_call_phone);

		med_hos.setMovementMethod(ScrollingMovementMethod.getInstance());
		doComment.setMovementMethod(ScrollingMovementMethod.getInstance());
		manulDiag.setMovementMethod(ScrollingMovementMethod.getInstance());
		autoDiag.setMovementMethod(ScrollingMovementMethod.getInstance());
		// While the finger is down or moving on the manual diagnosis text, the outer ScrollView is
		// told not to intercept, so the text scrolls on its own; ACTION_UP hands scrolling back.
		// Returning false lets the TextView still consume the event.
		manulDiag.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View view, MotionEvent motionevent) {
				if(motionevent.getAction()==MotionEvent.ACTION_UP){
					scrollView.requestDisallowInterceptTouchEvent(false);
				}else{
					scrollView.requestDisallowInterceptTouchEvent(true);
				}
				return false;
			}
		});



		ecgScanBtn.setOnClickListener(ECGDiagCheckActivity.this);
		callPhoneBtn.setOnClickListener(ECGDiagCheckActivity.this);
	}

	public void back(View v) {
		finish();

	}

	public void onClick(View v) {

		if (v.getId() == R.id.ecgdiag_pati_ecgbtn) {
			// eph is null while the fetch is still running, when no ECG was found, or when there
			// was no network at start.
			if (eph == null) {
				UIToast.showToast(ECGDiagCheckActivity.this, "没有心电数据", 1);
				return;
			}

			// 再次检查网络
			if (!CommonUtils.isNetWorkConnected(this)) {
				UIToast.showToast(this, "网络不可用", 2);
				return;
			}

			Intent intent = new Intent(ECGDiagCheckActivity.this,ECGFileDetailActivity.class);
			// careful too much info in one intent
			intent.putExtra("ecg",eph);

			startActivity(intent);
		}

		if (v.getId()==R.id.ecgdiag_pati_call_phone){
			// The number is read back from the displayed text, which holds only what the layout
			// gives it until a patient with a cell phone arrives; the RegexUtil.phone check blocks
			// anything else.
			final String  phoneNum = phone.getText().toString();
			if (!RegexUtil.phone(phoneNum)){
				UIToast.showToast(ECGDiagCheckActivity.this, "手机号码有误",1 );
			}else {
				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ECGDiagCheckActivity.this);
				dialogBuilder.setMessage("拨打患者电话");
				dialogBuilder.setPositiveButton(R.string.make_phone, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						// ACTION_CALL dials at once without showing the dialer and needs the
						// CALL_PHONE permission; the non-cancelable dialog forces an explicit
						// choice first.
						Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNum));
						startActivity(intent);
						dialogInterface.dismiss();
					}
				});
				dialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.dismiss();
					}
				});
				dialogBuilder.setCancelable(false);
				dialogBuilder.show();
			}
		}
	}

	protected void initECGData(ECGDataPassHelper helper) {
		tesTime.setText("心电测量时间：" + helper.getTime().toLocaleString());

		// 自动分析
		String auClass = ECGDataUtil.getClassByJson(helper.getAutoDiagnosisResult());
		String auResult = ECGDataUtil.getResultByJson(helper.getAutoDiagnosisResult());

		// Class and result come from the same JSON string and are shown on two lines, class first.
		autoDiag.setText(auClass + "\n" + auResult);

		// 手动分析
		String maClass = ECGDataUtil.getClassByJson(helper.getManulDiagnosisResult());
		String maResult = ECGDataUtil.getResultByJson(helper.getManulDiagnosisResult());

		manulDiag.setText(maClass + "\n" + maResult);

		// 医生评语
		doComment.setText(helper.getDoctorComment());

	}

	protected void initPatData(Patient pat) {
		name.setText(pat.getName());
		// Fields whose source value is null or empty keep their layout text.
		if (pat.getDateOfBirth() != null){
			age.setText(StringUtil.getAge(pat.getDateOfBirth()) + "岁");
		}
		if (pat.getCellPhone() !=null){
			phone.setText(String.valueOf(pat.getCellPhone()));
		}
		if (!TextUtils.isEmpty(pat.getMedicalHistory())){
			// Every literal "null" substring is removed from the history text before display.
			med_hos.setText(pat.getMedicalHistory().replace("null", ""));
		}
	}

	private void getData() {
		// Without a network the dialog is never shown and no thread starts, so eph stays null for
		// the screen's life.
		if (!CommonUtils.isNetWorkConnected(this)) {
			UIToast.showToast(this, "网络不可用", 2);
			return;
		}

		pDialog.setMessage("正在获取数据...");
		pDialog.show();

		// Runs two blocking lookups in sequence, patient first and then ECG. The patient is posted
		// only if it is non-null; the ECG is always posted, so the dialog closes. The ECG lookup is
		// keyed by the message's EaseMob string.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 获取患者详细信息
				Patient patient = UIHelper.getPatientByIdCardNo(appMsg.getMsgPatientIdCardNo());
				if (patient != null) {
					// obtainMessage takes a pooled Message with what already set; sendMessage
					// queues it for handleMessage on the main thread.
					Message patientMsg = handler.obtainMessage(73);
					patientMsg.obj = patient;
					handler.sendMessage(patientMsg);
				}

				// 如果有心电数据则获取心电数据
				ECGDataPassHelper ecgHelper = UIHelper.getECGDataHelperById(appMsg.getMsgEaseMobString());
				if (ecgHelper != null) {
					Message ecgMsg = handler.obtainMessage(75);
					ecgMsg.obj = ecgHelper;
					handler.sendMessage(ecgMsg);
				} else {
					handler.sendEmptyMessage(75);
				}

			}
		}).start();
	}
}
