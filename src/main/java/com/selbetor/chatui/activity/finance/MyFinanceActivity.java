/*
 * Shows the doctor's account screen. On each resume it checks the network and the logged-in
 * doctor, then fetches the balance on a worker thread and posts the outcome to a main-thread
 * Handler. The Handler writes the balance text and keeps the value in balaStr. Tapping a list
 * entry opens IncomeFragment with that entry's position and text, and tapping the bank-info view
 * opens EditBankAccountActivity with the last known balance.
 */
package com.selbetor.chatui.activity.finance;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selbetor.chatui.AppDoctorApplication;
import com.selbetor.chatui.R;
import com.selbetor.chatui.activity.BaseActivity;
import com.selbetor.chatui.utils.CommonUtils;
import com.selbetor.chatui.utils.UIHelper;
import com.selbetor.chatui.widget.UIToast;
import com.selbetor.model.domain.model.ResultPassHelper;

public class MyFinanceActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener{
	private TextView balance;
	private ListView list;
	private TextView bankInfo;
	private TextView title;
	protected static final String TAG = "MyFinanceActivity";
	/**
	 * Null until the Handler first receives message 15 or 16; after that it holds the fetched
	 * balance text or "0".
	 */
	private String balaStr;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_finance);
		initView();
		title.setText("我的账户");
	}
	private void initView() {
		title = (TextView)findViewById(R.id.title_name);
		balance = (TextView) findViewById(R.id.text_balance);
		bankInfo = (TextView) findViewById(R.id.title_save);
		list = (ListView) findViewById(R.id.my_finance_lv);
		list.setOnItemClickListener(this);
		bankInfo.setOnClickListener(this);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The cast requires the list's items to be Strings. IncomeFragment turns the position into
		// a query start time and shows the text as its date label.
		String item = (String) parent.getItemAtPosition(position);
		Intent i = new Intent(this, IncomeFragment.class);
		i.putExtra("position", position);
		i.putExtra("time", item);
		startActivity(i);
	}
	@Override
	protected void onResume() {
		// Runs on every return to the screen, so the balance is fetched again each time.
		super.onResume();
		boolean networkConnected = CommonUtils
				.isNetWorkConnected(this);
		if (!networkConnected) {
			UIToast.showToast(this, "网络不可用",
					2);
			return;
		}
		
		if (AppDoctorApplication.getInstance().getDoctor() == null) {
			finishALlDialog(this, "验证已过期，请重新登录");
			return;
		}
		
		// The balance request runs off the main thread; its results reach the views only through
		// the Handler messages.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				ResultPassHelper helper = UIHelper.getDoctorBalance(AppDoctorApplication.getInstance().getDoctor().getIdCardNo());
			    if (helper != null) {
			    	if(helper.getValue() != null){
			    		// Message 15 carries the balance value; 16 is sent both when no helper
			    		// comes back and when it has no value.
			    		Message msg = handler.obtainMessage(15);
			    		msg.obj = helper.getValue();
			    		handler.sendMessage(msg);
			    	}else{
			    		handler.sendEmptyMessage(16);
			    	}
			    } else{
			    	handler.sendEmptyMessage(16);
			    	}
				
			}
		}).start();
	}
	
	/**
	 * Created without a Looper, it binds to the thread that constructs the activity, which is the
	 * main thread, so handleMessage may update views.
	 */
	Handler handler = new Handler() {
		
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 15:
				balaStr = (String) msg.obj;
				balance.setText(String.valueOf(balaStr));
				break;
			case 16:
				Toast.makeText(MyFinanceActivity.this, "您目前账户没有余额", Toast.LENGTH_LONG).show();
				// When there is no balance, the screen shows 0 and balaStr becomes "0", so the
				// bank screen receives "0" instead of null.
				balance.setText(String.valueOf(0));
				balaStr = "0";
			}
		}
	};
	
	public void back(View v) {
		finish();
	}
	@Override
	public void onClick(View v) {
		if (v == bankInfo) {
			Intent i = new Intent(this, EditBankAccountActivity.class);
			// If tapped before any balance message arrives, the "bala" extra is null.
			i.putExtra("bala", balaStr);
			startActivity(i);
		}
	}
	
}
