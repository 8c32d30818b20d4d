/*
 * Binds a bank card to the doctor record passed in the starting Intent, after an SMS check on the
 * phone number. The verify button starts a 60-second countdown and, on a worker thread, requests a
 * code for the typed phone. The next-step button, on another worker thread, refreshes the auth
 * token, checks the typed code, checks the card details with the recharge API, then saves the
 * updated doctor. Worker threads and the countdown timer report only through smsHandler, which
 * updates the UI. On success the activity returns RESULT_OK with a "bank" extra and finishes.
 */
package com.selbetor.chatui.activity.finance;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.selbetor.chatui.R;
import com.selbetor.chatui.activity.BaseActivity;
import com.selbetor.chatui.utils.CommonUtils;
import com.selbetor.chatui.utils.HXPreferenceUtils;
import com.selbetor.chatui.utils.UIHelper;
import com.selbetor.chatui.widget.UIToast;
import com.selbetor.model.domain.model.AuthToken;
import com.selbetor.model.domain.model.Doctor;
import com.selbetor.model.domain.model.ResultPassHelper;
import com.selbetor.model.interfaces.inter_register.SelbeTorRecharge;
import com.selbetor.model.util.NetWorkService;
import com.selbetor.model.util.RegexUtil;

import java.util.Timer;
import java.util.TimerTask;

public class BankPhoneVerifyActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView title;
	private EditText phoneNum;
	private EditText verifyCode;
	private Button verifyBtn;
	private Button nextStepBtn;

	private String bankName;
	private String bankId;
	private String userName;
	private Doctor doctor;

	private String balance;
	/**
	 * Reply to the code request, written by the worker thread. Its value is later sent with the
	 * typed code to UIHelper.VerifyCode, so next step is refused while it is null or has no value.
	 */
	private ResultPassHelper rphVerify;
	/**
	 * Phone number the last code was requested for. Next step compares the current field text
	 * against it.
	 */
	private String codePhone;
	private RegexUtil regexUtil;
	private ProgressDialog pd;

	/**
	 * Message codes handled by smsHandler. The countdown ticks use the literals 11 and 12 instead.
	 */
	private final int VERIFYCODE_OBTAIN_FAILED = 31;
	private final int VERIFYCODE_OBTAIN_SUCCESS = 32;
	private final int VERIFYCODE_FAILED = 33;
	private final int UPDATA_BANKINFO_SUCCESS = 9;
	private final int UPDATA_BANKINFO_SERVERERROR = 19;
	private final int UPDATA_BANKINFO_VERIFY_INCONSISTENT = 34;
	private final int UPDATA_BANKINFO_VERIFY_FAIL = 35;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bank_phone_verify);
		pd = new ProgressDialog(this);
		pd.setCanceledOnTouchOutside(false);
		regexUtil = new RegexUtil();
		initView();
		initData();
	}

	private void initView() {
		title = (TextView) findViewById(R.id.title_name);

		verifyBtn = (Button) findViewById(R.id.bank_pv_verifybtn);
		nextStepBtn = (Button) findViewById(R.id.bank_pv_nextstep);
		phoneNum = (EditText) findViewById(R.id.bank_pv_phonenum);
		verifyCode = (EditText) findViewById(R.id.bank_pv_verifycode);

		verifyBtn.setOnClickListener(this);
		nextStepBtn.setOnClickListener(this);

		// Both buttons start disabled, and each text watcher below enables one of them.
		verifyBtn.setEnabled(false);
		nextStepBtn.setEnabled(false);
	}

	private void initData() {
		title.setText("填写校验码");

		Intent intent = getIntent();
		bankName = intent.getStringExtra("bankName");
		bankId = intent.getStringExtra("bankId");
		userName = intent.getStringExtra("name");
		doctor = (Doctor) intent.getSerializableExtra("doc");
		balance = intent.getStringExtra("bala");

		phoneNum.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence input, int start,
					int lengthBefore, int lengthAfter) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The button is enabled once text appears and is not disabled again if the field
				// is cleared. The empty check in onClick covers that case.
				if (s.length() > 0) {
					verifyBtn.setEnabled(true);
				}
			}
		});

		verifyCode.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence input, int start,
					int lengthBefore, int lengthAfter) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					nextStepBtn.setEnabled(true);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bank_pv_verifybtn:
			if (!CommonUtils.isNetWorkConnected(this)) {
				UIToast.showToast(this, "网络不可用", 2);
				return;
			}
			// 校验手机号合法性
			String phoneNumString = phoneNum.getText().toString().trim();
			if (TextUtils.isEmpty(phoneNumString)) {
				Toast.makeText(this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
				phoneNum.requestFocus();// 使手机号码获得焦点
				return;
			} else {
				Boolean validPhone = regexUtil.phone(phoneNumString);
				if (validPhone) {
					// Any earlier countdown is stopped before a new one starts, so repeated taps
					// never run two timers on the shared count.
					if (timer != null) {
						timer.cancel();
					}
					timer = new Timer();
					count = 60;
					task = new MyTimeTask();
					// The first tick runs at once and the rest follow each second. The button
					// shows 60s, 59s … 1s, and the tick at count 0, about 60 seconds in,
					// re-enables it.
					timer.schedule(task, 0, 1000);
					new Thread(new Runnable() {

						@Override
						public void run() {
							// The request runs off the main thread. codePhone is set only after
							// the reply returns, so a quick next-step tap still sees the previous
							// values.
							rphVerify = UIHelper.commonObtainVerify(phoneNumString);
							codePhone = phoneNumString;
							if (rphVerify == null) {
								smsHandler.sendEmptyMessage(VERIFYCODE_OBTAIN_FAILED);
							} else {
								Message msg = smsHandler
										.obtainMessage(VERIFYCODE_OBTAIN_SUCCESS);
								msg.obj = rphVerify;
								smsHandler.sendMessage(msg);
							}
						}

					}).start();

				} else {
					Toast.makeText(this, "手机号码无效", Toast.LENGTH_SHORT).show();
					phoneNum.requestFocus();
				}
			}

			break;
		case R.id.bank_pv_nextstep:
			if (!CommonUtils.isNetWorkConnected(this)) {
				UIToast.showToast(this, "网络不可用", 2);
				return;
			}
			String verifyCodeString = verifyCode.getText().toString().trim();
			if (TextUtils.isEmpty(verifyCodeString)) {
				Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
				return;
			} else if (rphVerify == null || rphVerify.getValue() == null
					|| !phoneNum.getText().toString().trim().equals(codePhone)) {
				Toast.makeText(this, "请先获取验证码", Toast.LENGTH_SHORT).show();
				return;
			}
			authBankName(verifyCodeString,
					phoneNum.getText().toString().trim());
			break;
		}
	}

	private void authBankName(final String code, final String phone) {
		pd.setMessage("正在验证，请稍候...");
		pd.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The token is refreshed before any check, because checkBankCard needs it as a
					// Bearer header. A null token ends the flow as a server error.
					AuthToken authToken = CommonUtils.refreshToken();
					if (authToken == null) {
						smsHandler.sendEmptyMessage(UPDATA_BANKINFO_SERVERERROR);
						return;
					}
					ResultPassHelper codeCheck = UIHelper
							.VerifyCode(code, rphVerify.getValue());
					// The typed code passes only when the reply value is exactly "verify_passed".
					// Any other value shows the wrong-code message.
					if (!codeCheck.getValue().equals("verify_passed")) {
						smsHandler.sendEmptyMessage(VERIFYCODE_FAILED);
						return;
					}
					SelbeTorRecharge rechargeApi = NetWorkService.createApi(
							SelbeTorRecharge.class, HXPreferenceUtils
									.getInstance().getServerHost());

					// Sends the Bearer token, the fixed number 4, the name, card number and phone
					// from this screen, and the ID card number from the doctor record.
					ResultPassHelper cardCheck = rechargeApi.checkBankCard(
							"Bearer " + authToken.getAccess_token(), 4,
							userName, bankId, doctor.getIdCardNo(), phone);
					if (cardCheck == null) {
						smsHandler.sendEmptyMessage(UPDATA_BANKINFO_SERVERERROR);
						return;
					} else {
						// A reply named "success" with value "fail" means the details do not
						// match. Any other name shows the returned value as the reason. Only
						// "success" with another value goes on to save the doctor.
						if (cardCheck.getName().equals("success")
								&& cardCheck.getValue().equals("fail")) {
							smsHandler
									.sendEmptyMessage(UPDATA_BANKINFO_VERIFY_INCONSISTENT);
							return;
						} else if (!cardCheck.getName().equals("success")) {
							Message msg = smsHandler
									.obtainMessage(UPDATA_BANKINFO_VERIFY_FAIL);
							msg.obj = cardCheck.getValue();
							smsHandler.sendMessage(msg);
							return;
						} else {
							updateDoctor(userName, bankId, bankName);
						}
					}

				} catch (Exception e) {
					// Any exception in this flow, including one from updateDoctor, such as a
					// non-numeric balance string in Double.valueOf, is reported as a server error.
					e.printStackTrace();
					smsHandler.sendEmptyMessage(UPDATA_BANKINFO_SERVERERROR);
				}
			}
		}).start();
	}

	@SuppressLint("HandlerLeak")
	public Handler smsHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case UPDATA_BANKINFO_SUCCESS:
				if (pd != null) {
					pd.dismiss();
				}
				Toast.makeText(BankPhoneVerifyActivity.this, "绑定银行卡成功",
						Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.putExtra("bank", true);
				// The caller gets RESULT_OK with "bank" set to true. The back method returns
				// without a result.
				BankPhoneVerifyActivity.this.setResult(RESULT_OK, intent);
				BankPhoneVerifyActivity.this.finish();
				break;

			case UPDATA_BANKINFO_SERVERERROR:
				if (pd != null) {
					pd.dismiss();
				}
				isWait("绑定银行卡失败\n 服务器返回错误，网络异常");
				break;
			case UPDATA_BANKINFO_VERIFY_INCONSISTENT:
				if (pd != null) {
					pd.dismiss();
				}
				isWait("绑定银行卡失败\n 信息不一致");
				break;
			case UPDATA_BANKINFO_VERIFY_FAIL:
				if (pd != null) {
					pd.dismiss();
				}
				String result = (String) msg.obj;
				isWait("失败原因：" + result);
				break;

			case VERIFYCODE_OBTAIN_FAILED:
				verifyBtn.setEnabled(true);
				if (task != null) {
					task.cancel();
				}
				verifyBtn.setText("重新获取");
				isWait("没有获取到验证码，请重试");
				break;
			case VERIFYCODE_OBTAIN_SUCCESS:
				ResultPassHelper rphCode = (ResultPassHelper) msg.obj;
				// A reply named "Result" means the SMS was sent, and the countdown keeps running.
				if (rphCode.getName().equals("Result")) {
					Toast.makeText(BankPhoneVerifyActivity.this, "验证码已经发送",
							Toast.LENGTH_SHORT).show();
				} else {
					// Only these two values stop the countdown and reset the button. With any
					// other value nothing is shown, and the countdown runs on.
					if (rphCode.getValue().equals("timeout")) {
						verifyBtn.setEnabled(true);
						if (task != null) {
							task.cancel();
						}
						verifyBtn.setText("重新获取");
						isWait("网络信号不好，请求超时，请改善网络重试");
					} else if (rphCode.getValue().equals("该手机号已注册过，请更换手机号码注册")) {
						verifyBtn.setEnabled(true);
						if (task != null) {
							task.cancel();
						}
						verifyBtn.setText("获取验证码");
						isWait("该手机号已注册过，请更换手机号码注册");
					}
				}
				break;
			case VERIFYCODE_FAILED:
				if (pd != null) {
					pd.dismiss();
				}
				isWait("输入的验证码错误，验证失败");
				break;
			// A countdown tick. msg.obj holds the seconds left, for example 42 gives "42s重新获取".
			case 11:
				verifyBtn.setEnabled(false);
				verifyBtn.setText(msg.obj + "s重新获取");
				break;
			// Sent when count reaches 0. It ends the countdown and lets the user request a new
			// code.
			case 12:
				verifyBtn.setEnabled(true);
				if (task != null) {
					task.cancel();
				}
				verifyBtn.setText("重新获取");
				break;
			}
		}
	};
	private Timer timer;
	private MyTimeTask task;
	/**
	 * Seconds left in the countdown. Each button press resets it to 60, and each timer tick
	 * decrements it.
	 */
	private int count = 0;

	/**
	 * Finishes without calling setResult, so the caller receives RESULT_CANCELED.
	 */
	public void back(View view) {
		finish();
	}

	@Override
	protected void onDestroy() {
		// Cancelling the timer stops ticks from posting to smsHandler after the screen is gone.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Runs on the worker thread from authBankName. The account holder name is set to the entered
	 * name, and the account id is the card number typed earlier.
	 */
	private void updateDoctor(String name, String account, String bankName) {
		doctor.setName(name);
		doctor.setBankName(bankName);
		doctor.setBankAccountName(name);
		doctor.setBankAccountId(account);
		// The balance is fetched before the update, so the doctor record sent carries the server's
		// current value. If the fetch returns nothing, the last stored balance field is used, and
		// without one the doctor's own balance stays.
		ResultPassHelper balenceHelper = UIHelper.getDoctorBalance(doctor
				.getIdCardNo());
		if (balenceHelper != null && balenceHelper.getValue() != null) {
			balance = balenceHelper.getValue();
		}
		if (balance != null) {
			doctor.setBalance(Double.valueOf(balance));
		}

		// A null reply from the save is shown as a server error. Any other reply counts as
		// success.
		Doctor updatedDoctor = UIHelper.updateDoctor(doctor);
		if (updatedDoctor != null) {
			smsHandler.sendEmptyMessage(UPDATA_BANKINFO_SUCCESS);
		} else {
			smsHandler.sendEmptyMessage(UPDATA_BANKINFO_SERVERERROR);
		}
	}

	/**
	 * Each run sends one message. A positive count sends 11 with the count and then decrements it,
	 * and a count of 0 sends 12.
	 */
	class MyTimeTask extends TimerTask {

		@Override
		public void run() {
			Message message = new Message();
			if (count == 0) {
				message.what = 12;
			} else {
				message.what = 11;
				message.obj = count;
			}
			count--;
			smsHandler.sendMessage(message);
		}
	}

}
