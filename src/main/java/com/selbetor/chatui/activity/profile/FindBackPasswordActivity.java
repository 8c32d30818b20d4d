/*
 * Runs a two-stage password recovery screen. getCode asks the server for an SMS code on a worker
 * thread, keeps the result in codeResult and starts a 60-second countdown on the code button.
 * nextStep checks the typed code against that result; a passing check hides the first form and
 * shows the new-password form. modifyPsd then sends the phone number, the code result, the new
 * password and the user ID. All background work reports back through the handler by message
 * number, and only the handler touches the views.
 */
package com.selbetor.chatui.activity.profile;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selbetor.chatui.AppDoctorApplication;
import com.selbetor.chatui.R;
import com.selbetor.chatui.activity.BaseActivity;
import com.selbetor.chatui.utils.CommonUtils;
import com.selbetor.chatui.utils.HXPreferenceUtils;
import com.selbetor.chatui.utils.UIHelper;
import com.selbetor.chatui.widget.LoadingDialog;
import com.selbetor.chatui.widget.UIToast;
import com.selbetor.model.domain.model.ResultPassHelper;
import com.selbetor.model.util.DataUtil;
import com.selbetor.model.util.RegexUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 找回密码界面
 */
public class FindBackPasswordActivity extends BaseActivity {
	
	private TextView title;
	
	private LinearLayout nextLayout,modifyLayout;
	private EditText phone,code,newPsd,confirmPsd,userName;
	private Button codeBtn;
	private RegexUtil regexUtil;
	/**
	 * Seconds left in the countdown; MyTimeTask reads and decrements it on the timer thread.
	 */
	private int count = 0;
	private MyTimeTask task;
	private Timer timer;
	private LoadingDialog loaDialog;
	/**
	 * Set by getCode and read by nextStep, modifyPsd and the verify call; its value, not the typed
	 * code alone, is what the server checks against.
	 */
	private ResultPassHelper codeResult;//验证码请求结果
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_password);
		title = (TextView) findViewById(R.id.title_name);
		title.setText("找回密码");
		loaDialog = new LoadingDialog(this);
		regexUtil = new RegexUtil();
		initView();
	}
	
	private void initView() {
		nextLayout = (LinearLayout) findViewById(R.id.pwd_l1);
		modifyLayout = (LinearLayout) findViewById(R.id.pwd_l3);
		phone = (EditText) findViewById(R.id.pwd_phone);
		code = (EditText) findViewById(R.id.pwd_code);
		newPsd = (EditText) findViewById(R.id.pwd_newpsd);
		confirmPsd = (EditText) findViewById(R.id.pwd_newpsd1);
		userName = (EditText) findViewById(R.id.my_username);
		codeBtn = (Button) findViewById(R.id.pwd_get_code);
	}
	


	public void getCode(View view){
		if (!CommonUtils.isNetWorkConnected(this)) {//网络不可用
			Toast.makeText(this, "网络不可用，请检查网络", Toast.LENGTH_SHORT).show();
			return;
		}
		final String phoneStr  = phone.getText().toString().trim();
		if (TextUtils.isEmpty(phoneStr)) {
			Toast.makeText(this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
			phone.requestFocus();
			return;
		}else{
			if (regexUtil.phone(phoneStr)) {
				// Cancels any earlier countdown first, so two tasks never post ticks or decrement
				// the shared count together.
				if (timer != null) timer.cancel();
				timer = new Timer();
				count = 60;//倒计时为一分钟重新才能重新获取验证码 
				task = new MyTimeTask();
				// A delay of 0 makes the first tick fire at once, so the button shows "60s"
				// straight away.
				timer.schedule(task, 0, 1000);
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						codeResult = UIHelper.getVerifyCode(phoneStr);
						// A result named "Result" counts as sent (message 13) and a "timeout"
						// value gives message 14; any other outcome shows no message.
						if (codeResult!=null&&"Result".equals(codeResult.getName())) {
							handler.sendEmptyMessage(13);
						}
						if (codeResult!=null&&codeResult.getValue()!=null&&"timeout".equals(codeResult.getValue())) {
							//网络连接超时
							handler.sendEmptyMessage(14);
						}
					}
				}).start();
			}else {
				Toast.makeText(this, "手机号码有误", Toast.LENGTH_SHORT).show();
				phone.requestFocus();
			}
		}
	}
	
	public void nextStep(View view){		
		if (!(CommonUtils.isNetWorkConnected(this))) {//没网络
			Toast.makeText(this, "网络不可用，请检查网络", Toast.LENGTH_SHORT).show();
			return;
		}
		String phoneStr  = phone.getText().toString().trim();
		final String verifyCode = code.getText().toString().trim();
		if (TextUtils.isEmpty(phoneStr)) {
			Toast.makeText(this, "手机号码为空，请输入手机号码", Toast.LENGTH_SHORT).show();
			phone.requestFocus();
		}else if(!regexUtil.phone(phoneStr)){//手机号码有误
			Toast.makeText(this, "手机号码有误", Toast.LENGTH_SHORT).show();
			phone.requestFocus();
		}else if(codeResult==null||codeResult.getValue()==null){
			Toast.makeText(this, "您还没有获取验证码", Toast.LENGTH_SHORT).show();
		}else {
			if (TextUtils.isEmpty(verifyCode)) {
				Toast.makeText(this, "请输入短信验证码", Toast.LENGTH_SHORT).show();
				code.requestFocus();
				return;
			}
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Compares the typed code with the value kept from the code request; the
					// result goes to the handler as message 90.
					ResultPassHelper verifyResult  = UIHelper.VerifyCode(verifyCode, codeResult.getValue());
					Message msg = handler.obtainMessage(90);
					msg.obj = verifyResult;
					msg.sendToTarget();
				}
			}).start();
		}
	}
	/**
	 * 修改密码
	 * @param view
	 */
	public void modifyPsd(View view){
		if (!(CommonUtils.isNetWorkConnected(this))) {//没网络
			Toast.makeText(this, "网络不可用，请检查网络连接", Toast.LENGTH_LONG).show();
			return;
		}
		String userid = userName.getText().toString().trim();
		String psd = newPsd.getText().toString().trim();
		String confirmedPsd = confirmPsd.getText().toString().trim();
		if (TextUtils.isEmpty(userid)) {
			Toast.makeText(this, "用户名或者身份证号不能为空", Toast.LENGTH_LONG).show();
			userName.requestFocus();
			return;
		}
		// DataUtil returns -1 when the input is neither a valid user name nor an ID-card number.
		if (DataUtil.checkClientIdType(userid)==-1) {
			isWait("请输入正确的用户名或者身份证号");
			userName.requestFocus();
			return;
		}
		if (TextUtils.isEmpty(psd)) {
			Toast.makeText(this, "请输入新密码", Toast.LENGTH_LONG).show();
			newPsd.requestFocus();
			return;
		}else if (!psd.matches("^[a-zA-Z0-9]{3,}$")) {
			isWait("密码应为：由数字或字母组成的3位或3位以上的字符");
			newPsd.requestFocus();
			return;
		}
		if (!psd.equals(confirmedPsd)) {
			Toast.makeText(this, "两次输入的密码不一致", Toast.LENGTH_LONG).show();
			confirmPsd.requestFocus();
			return;
		}
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Reads the fields again on the worker thread and reuses the value from the code
				// request; the handler handles the reply as message 91.
				ResultPassHelper changeResult  = UIHelper.changePassword(phone.getText().toString().trim(), codeResult.getValue(),newPsd.getText().toString().trim(),userName.getText().toString().trim());
				Message msg = handler.obtainMessage(91);
				msg.obj = changeResult;
				msg.sendToTarget();
			}
		}).start();
	}
	public void back(View view){
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown so no more ticks are posted after the screen is gone.
		if (timer != null) timer.cancel();
	}
	
	
	/**
	 * Runs once a second off the UI thread. With count at 60, runs 1 to 60 post message 11 with 60
	 * down to 1, and run 61, at 60 seconds, posts message 12.
	 */
	class MyTimeTask extends TimerTask{//计时器 ，重新获取验证码

		@Override
		public void run() {
			Message msg = new Message();
			if (count==0) {
				msg.what = 12;
			}else {
				msg.what = 11;
				msg.obj = count;
			}
			count--;
			handler.sendMessage(msg);
		}
		
	}
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Message numbers: 11 and 12 come from the countdown, 13 and 14 from getCode, 90 from
			// nextStep and 91 from modifyPsd.
			case 11:
				//每一秒更新一次UI界面
				codeBtn.setEnabled(false);
				codeBtn.setText(msg.obj+"s后重新获取");
				break;
			case 12:
				codeBtn.setEnabled(true);
				if (task!=null) {
					task.cancel();
				}
				codeBtn.setText("重新获取");
				break;
			case 13:
				Toast.makeText(FindBackPasswordActivity.this, "验证码发送成功", Toast.LENGTH_LONG).show();
				break;
			case 14:
				Toast.makeText(FindBackPasswordActivity.this, "验证码请求失败，网络连接超时", Toast.LENGTH_LONG).show();
				break;
			case 90:
				// Any verification reply ends the countdown and clears the second form's fields,
				// whether or not the code passed.
				if (task!=null) {
					task.cancel();
				}
				codeBtn.setEnabled(true);
				codeBtn.setText("重新获取");
				userName.setText("");
				newPsd.setText("");
				confirmPsd.setText("");
				ResultPassHelper verifyResult = (ResultPassHelper) msg.obj;
				// Only the exact value "verify_passed" moves the user on to the new-password form.
				if (verifyResult != null && "verify_passed".equals(verifyResult.getValue())) {
					modifyLayout.setVisibility(View.VISIBLE);
					nextLayout.setVisibility(View.GONE);
				}else {
					//验证失败
					isWait("您输入的验证码错误");
				}
				break;
			case 91:
				ResultPassHelper result = (ResultPassHelper) msg.obj;
				// Server replies are matched as exact strings; a null reply or an unknown string
				// gets the general user-name or ID failure message.
				if (result == null || result.getValue() == null) {
					modifyFailView("密码找回失败：请确认自己的用户名/身份证号是否正确");
				} else if(result.getValue().equals("参数错误:1.")){
					modifyFailView("手机号码不一致");
				} else if (result.getValue().equals("找不到对应的医生")||result.getValue().equals("operator format error")) {
					modifyFailView("密码找回失败：请确认自己的用户名/身份证号是否正确");
				}else if (result.getValue().equals("success")) {
					UIToast.showToast(FindBackPasswordActivity.this, "修改成功",
							Toast.LENGTH_SHORT);
					//清除信息
					HXPreferenceUtils.getInstance().setPassword(null);
					AppDoctorApplication.getInstance().setToken(null);
					startActivity(new Intent(FindBackPasswordActivity.this,
							LoginActivity.class));
					finish();
				}else if(result.getValue().equals("医生手机号不对")){
					modifyFailView("不是您的手机号码");
				}else if(result.getValue().equals("验证码错误")){
					modifyFailView("您输入的验证码错误");
				}else {
					modifyFailView("密码找回失败：请确认自己的用户名/身份证号是否正确");
				}
				break;

			default:
				break;
			}
		};
	};
	/**
	 * Closes the whole activity once OK is pressed, so any failure of the final change sends the
	 * user back out of the flow.
	 */
	protected void modifyFailView(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("友情提示");
		builder.setMessage(message);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				dialogInterface.dismiss();
				finish();//关闭当前Activity
			}
		});
		builder.setCancelable(false);
		builder.show();
	}
	
	@Override
	public void isWait(String message){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("友情提示");
		builder.setMessage(message);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				dialogInterface.dismiss();
			}
		});
		builder.setCancelable(false);
		builder.show();
	}
}
