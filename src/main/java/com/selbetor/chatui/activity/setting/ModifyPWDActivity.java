/*
 * Lets a logged-in doctor change the account password and, on success, signs the account out and
 * returns to the login screen. onClick checks the network, the session and the inputs in that
 * order, then calls UIHelper.modifyPassword on a new thread. That thread maps the reply to one of
 * four message codes and posts it to handler. handleMessage does all the UI work on the main
 * thread. On success it clears the stored chat password and the app token, logs out of the
 * EMClient chat service and opens LoginActivity with auto_login set to false.
 */
package com.selbetor.chatui.activity.setting;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.chat.EMClient;
import com.selbetor.chatui.AppDoctorApplication;
import com.selbetor.chatui.R;
import com.selbetor.chatui.activity.BaseActivity;
import com.selbetor.chatui.activity.profile.LoginActivity;
import com.selbetor.chatui.utils.CommonUtils;
import com.selbetor.chatui.utils.HXPreferenceUtils;
import com.selbetor.chatui.utils.UIHelper;
import com.selbetor.chatui.widget.UIToast;
import com.selbetor.model.domain.model.Doctor;
import com.selbetor.model.domain.model.ResultPassHelper;

/**
 * 描述： activity_修改密码
 */
public class ModifyPWDActivity extends BaseActivity implements View.OnClickListener {

	
	/**
	 * These values travel as Message.what from the worker thread to handler, and each one matches
	 * exactly one case in handleMessage.
	 */
	private final int MODIFYPSDFAILED = 19;// 修改密码失败
	private final int MODIFYPSDSUCCESS = 20;// 修改密码成功
	private final int MODIFYPSDFAILED_OLDERROR = 22;// 修改密码失败, 原密码错误
	private final int MODIFYPSDFAILED_IDCRADN_NOEXIST = 23;// 修改密码失败, 身份证号不存在！

	private TextView titleName;
	
	private EditText orgiPwd;
	private EditText newPwd;
	private EditText confirmPwd;
	private Button modifyBtn;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MODIFYPSDFAILED:
				UIToast.showToast(ModifyPWDActivity.this, "修改失败", 1);
				break;
			case MODIFYPSDSUCCESS:
				UIToast.showToast(ModifyPWDActivity.this, "修改成功", 0);
				// 修改密码成功，同时需要下线该账号
				HXPreferenceUtils.getInstance().setPassword(null);
				AppDoctorApplication.getInstance().setToken(null);
				EMClient.getInstance().logout(true);
				ModifyPWDActivity.this.finish();
				Intent intent = new Intent(ModifyPWDActivity.this, LoginActivity.class);
				intent.putExtra("auto_login", false);
				startActivity(intent);
				ModifyPWDActivity.this.finish();
				break;

			case MODIFYPSDFAILED_OLDERROR:
				// Both specific failures show the message through the inherited isWait instead of
				// a toast.
				isWait("输入的原密码错误，如果忘记，请找回密码！");
				break;
			case MODIFYPSDFAILED_IDCRADN_NOEXIST:
				isWait("您输入的身份证号对应的用户不存在，请确认身份证号是否正确");
				break;
			default:
				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_password);
		titleName = (TextView) findViewById(R.id.title_name);
		titleName.setText("修改密码");

		orgiPwd = (EditText) findViewById(R.id.modify_pwd_orgi);
		newPwd = (EditText) findViewById(R.id.modify_pwd_new1);
		confirmPwd = (EditText) findViewById(R.id.modify_pwd_new2);

		modifyBtn = (Button) findViewById(R.id.modify_pwd_btn);
		modifyBtn.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {

		if (!CommonUtils.isNetWorkConnected(this)) {
			UIToast.showToast(ModifyPWDActivity.this, "网络不可用", 2);
			return;
		}
		// The doctor comes from the application singleton. Because the network is checked first,
		// an offline user sees that message before a missing session is ever reported.
		final Doctor doctor = AppDoctorApplication.getInstance().getDoctor();
		String orgiPwdStr = orgiPwd.getText().toString().trim();
		String newPwdStr = newPwd.getText().toString().trim();
		String confirmPwdStr = confirmPwd.getText().toString().trim();
		if(doctor == null){
			finishALlDialog(this, "验证已过期，请重新登录，再修改");
			return;
		}
		if (TextUtils.isEmpty(doctor.getIdCardNo())) {
			isWait("身份证号为空，请先完善信息");
			return;
		}

		if (TextUtils.isEmpty(orgiPwdStr)) {
			Toast.makeText(this, "原密码为空", Toast.LENGTH_LONG).show();
			orgiPwd.requestFocus();
			return;
		}

		if (TextUtils.isEmpty(newPwdStr)) {
			Toast.makeText(this, "新密码为空", Toast.LENGTH_LONG).show();
			newPwd.requestFocus();
			return;
		}
		// The trimmed new password must be at least 3 ASCII letters or digits. "ab1" passes, while
		// "ab" (too short) and "ab_1" (underscore) fail.
		if (!newPwdStr.matches("^[a-zA-Z0-9]{3,}$")) {// 不能含有特殊字符
			isWait("密码应为：由数字或字母组成的3位或3位以上的字符");
			newPwd.requestFocus();
			return;
		}

		// The comparison is exact and case-sensitive after trimming, so "Abc1" and "abc1" are
		// rejected as different.
		if (!newPwdStr.equals(confirmPwdStr)) {
			isWait("新密码和确认密码不一致");
			confirmPwd.requestFocus();
			return;
		}

		// The request runs off the UI thread, and its outcome reaches the screen only through
		// handler messages.
		new Thread(new Runnable() {

			@Override
			public void run() {
				ResultPassHelper result = UIHelper.modifyPassword(doctor.getIdCardNo(), orgiPwdStr,
						newPwdStr);
				if (result != null) {
					// A reply named "Result" means success only when its value is exactly
					// "success". Any other value posts the generic failure code.
					if ("Result".equals(result.getName())) {
						if ("success".equals(result.getValue())) {
							// 清除保存的环信登录密码
							HXPreferenceUtils.getInstance().setPassword(null);
							// 清除token，需要重新登录
							AppDoctorApplication.getInstance().setToken(null);
							handler.sendEmptyMessage(MODIFYPSDSUCCESS);
						} else {
							handler.sendEmptyMessage(MODIFYPSDFAILED);
						}
					} else if ("Error".equals(result.getName())) {
						// Error text is matched by substring. Text containing the user-not-found
						// phrase posts the ID-card code, text containing the wrong-old-password
						// phrase posts the old-password code, and anything else posts the generic
						// failure code.
						if (result.getValue().contains("用户不存在")) {
							handler.sendEmptyMessage(MODIFYPSDFAILED_IDCRADN_NOEXIST);
						} else if (result.getValue().contains("旧密码错误")) {
							handler.sendEmptyMessage(MODIFYPSDFAILED_OLDERROR);
						} else {
							handler.sendEmptyMessage(MODIFYPSDFAILED);
						}
						
					}

				} else {
					// A null reply from modifyPassword is treated as a generic failure.
					handler.sendEmptyMessage(MODIFYPSDFAILED);
				}
			}
		}).start();

	}
	
	/**
	 * 返回
	 * 
	 * @param view
	 */
	public void back(View view) {
		finish();
	}
}
