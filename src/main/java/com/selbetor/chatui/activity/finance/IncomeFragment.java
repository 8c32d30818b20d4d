/*
 * Shows a doctor's account settlement transactions for one date range. onCreate reads the range
 * label and list position passed by the caller, and getChargeRecord turns the position into a
 * start time through StringUtil.getTimeLong. That time goes into the shared queryStartTime field,
 * and then an AsyncTask fetches the transactions from a refreshed token up to the current time.
 * The task sorts the result and replaces the adapter contents on the UI thread. Each row shows the
 * update time, status, gross and net amount, and its detail link opens IncomeDetailActivity with
 * that settlement's time span and ids.
 */
package com.selbetor.chatui.activity.finance;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selbetor.chatui.AppDoctorApplication;
import com.selbetor.chatui.R;
import com.selbetor.chatui.activity.BaseActivity;
import com.selbetor.chatui.utils.CommonUtils;
import com.selbetor.chatui.utils.HXPreferenceUtils;
import com.selbetor.chatui.utils.StringUtil;
import com.selbetor.chatui.widget.LoadingDialog;
import com.selbetor.chatui.widget.UIToast;
import com.selbetor.model.domain.enumutil.DoctorAccountSettleTransactionType;
import com.selbetor.model.domain.model.AuthToken;
import com.selbetor.model.domain.model.Doctor;
import com.selbetor.model.domain.model.DoctorAccountSettleTransaction;
import com.selbetor.model.interfaces.inter_doctor.DoctorAccountSettleTransactionList;
import com.selbetor.model.interfaces.inter_doctor.SelbeTorDoctorAccountSettleTransaction;
import com.selbetor.model.util.NetWorkService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class IncomeFragment extends BaseActivity {

	private IncomeSettlementListAdapater adapter;
	private ListView listView;
	private TextView dateFilter;
	/**
	 * Overwritten in onCreate by the "position" extra; it stays -1 only if onCreate returns early
	 * for a missing doctor.
	 */
	private int index = -1;
	private String idCardNo;
	private String timeStr;
	private LoadingDialog loaDialog;
	private Doctor doctor;
	/**
	 * Written on the UI thread in getChargeRecord and read by the background task in
	 * doInBackground.
	 */
	long queryStartTime;
	/**
	 * Used only in the adapter's getView, which runs on the UI thread.
	 */
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_income);
		initView();
		doctor = AppDoctorApplication.getInstance().getDoctor();
		// Without a logged-in doctor the method returns before reading the extras, so no query is
		// started.
		if (doctor == null) {
			finishALlDialog(this, "验证已过期，请重新登录");
			return;
		}
		idCardNo = doctor.getIdCardNo();
		Intent i = getIntent();
		timeStr = i.getStringExtra("time");
		// A missing "position" extra gives 0, so the query still runs; only a negative value skips
		// it.
		index = i.getIntExtra("position", 0);
		dateFilter.setText(timeStr);
		if (index<0) return;
		getChargeRecord(index);
		
	}

	private void initView() {
		((TextView)findViewById(R.id.title_name)).setText("收入结算");
		listView = (ListView) findViewById(R.id.table_content);
		dateFilter = (TextView) findViewById(R.id.filter_tv_date);
		loaDialog = new LoadingDialog(this);
		adapter = new IncomeSettlementListAdapater(this,
				1,
				new ArrayList<DoctorAccountSettleTransaction>());
		listView.setAdapter(adapter);
	}

	public void back(View v) {
		finish();
	}

	private void getChargeRecord(int index) {
		// queryStartTime must be set before execute(), because the task reads this field rather
		// than a parameter.
		queryStartTime = StringUtil.getTimeLong(index);
		boolean networkConnected = CommonUtils
				.isNetWorkConnected(this);
		// With no connection a toast is shown and no task or loading dialog starts.
		if (!networkConnected) {
			UIToast.showToast(this, "网络不可用",
					2);
			return;
		}
		// idCardNo becomes params[0], the doctor id sent with the query.
		new GetDoctorAccountSettleTransactionService().execute(idCardNo);
	}

	public class GetDoctorAccountSettleTransactionService extends
			AsyncTask<String, Void, DoctorAccountSettleTransactionList> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shown on the UI thread before doInBackground starts; onPostExecute closes it
			// whatever the result.
			loaDialog.show();
			loaDialog.setLoadText("");
		}

		@Override
		protected DoctorAccountSettleTransactionList doInBackground(
				String... params) {
			// The end of the range is the moment the background work starts.
			Date currentDate = new Date();
			return getDoctorAccountSettleTransaction(params[0], queryStartTime, currentDate.getTime());
		}

		@Override
		protected void onPostExecute(DoctorAccountSettleTransactionList result) {
			if (loaDialog.isShowing())
				loaDialog.dismiss();

			// A null result means no token, a failed call or any exception. The rows already shown
			// stay, the dialog is already closed, and the failure is shown.
			if (result == null) {
				UIToast.showToast(IncomeFragment.this, "没有获取到数据", 1);
				return;
			}
			Iterator<DoctorAccountSettleTransaction> it = result.iterator();
			// The list is cleared before the new rows are added, so rows are replaced, not
			// appended; an empty result leaves an empty list.
			adapter.clear();
			while (it.hasNext()) {
				adapter.add(it.next());
			}
		}
	}

	/**
	 * Runs on the task's background thread. It refreshes the token, builds the API for the server
	 * host stored in preferences, and queries with a "Bearer " authorization header. It then sorts
	 * the returned list in place, and any exception ends in null.
	 */
	private DoctorAccountSettleTransactionList getDoctorAccountSettleTransaction(
			String doctorId, long startTime, long endTime) {
		AuthToken token;
		try {
			token = CommonUtils
					.refreshToken();
			if (token == null)
				return null;
			// a start time of -1 is passed on with -1 as end time too
			if(startTime == -1)
				endTime=-1;
			DoctorAccountSettleTransactionList res = NetWorkService
					.createByteApi(SelbeTorDoctorAccountSettleTransaction.class,
							HXPreferenceUtils.getInstance().getServerHost())
					.getTransactioByDoctorId(
							"Bearer " + token.getAccess_token(), doctorId, startTime,
							endTime);
			// A null response makes this sort throw, and the catch below turns that into a null
			// result.
			Collections.sort(res);
			return res;
		} catch (Exception e) {
			return null;
		}

	}

	private class IncomeSettlementListAdapater extends
			ArrayAdapter<DoctorAccountSettleTransaction> {
		public IncomeSettlementListAdapater(Context context,
				int textViewResourceId,
				List<DoctorAccountSettleTransaction> objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Fetched once and made final so the click listener captures this position's
			// transaction.
			final DoctorAccountSettleTransaction trans = getItem(position);
			if (convertView == null) {
				convertView = View.inflate(getContext(),
						R.layout.cell_income_settlement_item, null);
			}
			TextView detail = (TextView) convertView
					.findViewById(R.id.income_settlement_cur_month_detail);
			// The listener is set on every bind because a recycled row may come from another
			// position and would otherwise open that item.
			detail.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					Intent i = new Intent(IncomeFragment.this,
							IncomeDetailActivity.class);
					// Both times are passed as epoch milliseconds; a settlement without an update
					// time passes no end.
					i.putExtra("start", trans.getCreationTime().getTime());
					if (trans.getUpdateTime() != null)
						i.putExtra("end", trans.getUpdateTime().getTime());
					i.putExtra("doctorId", trans.getDoctorIdNo());
					i.putExtra("id", trans.getId().longValue());
					startActivity(i);
				}
			});
			TextView tv = (TextView) convertView
					.findViewById(R.id.income_settlement_month_title);
			// A transaction without an update time shows an empty title rather than a date.
			if (trans.getUpdateTime() != null)
				tv.setText(sdf.format(trans.getUpdateTime()));
			else
				tv.setText("");

			tv = (TextView) convertView
					.findViewById(R.id.income_settlement_month_status);
			tv.setText(trans.getType().getText());

			tv = (TextView) convertView
					.findViewById(R.id.income_settlement_cur_month_money);
			tv.setText(String.valueOf(trans.getAmount()));

			tv = (TextView) convertView
					.findViewById(R.id.income_settlement_cur_month_tex_money);
			// Settled, settling and dealing rows all show amount minus tax rate, e.g. 100 and 5
			// show 95 in the number's string form; for any other type this method leaves the field
			// as it is.
			if (trans.getType() == DoctorAccountSettleTransactionType.settled) {
				tv.setText(String.valueOf(trans.getAmount() - trans.getTaxRate()));
			} else if (trans.getType() == DoctorAccountSettleTransactionType.settling) {
				tv.setText(String.valueOf(trans.getAmount() - trans.getTaxRate()));
			} else if (trans.getType() == DoctorAccountSettleTransactionType.dealing) {
				tv.setText(String.valueOf(trans.getAmount() - trans.getTaxRate()));
			}

			return convertView;
		}
	}

}
