/*
 * Shows the transactions of one settlement for a doctor, chosen by the "doctorId" and "id" intent
 * extras, where id defaults to 0. An AsyncTask refreshes the token and fetches the list off the UI
 * thread, then sorts it by its natural order. On the UI thread it replaces the adapter's contents,
 * or shows a toast when the result is null (no token, an exception or no data). Each row shows the
 * note, the payer name, the amount with a "元" suffix and the formatted time.
 */
package com.selbetor.chatui.activity.finance;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selbetor.chatui.R;
import com.selbetor.chatui.activity.BaseActivity;
import com.selbetor.chatui.utils.CommonUtils;
import com.selbetor.chatui.utils.HXPreferenceUtils;
import com.selbetor.chatui.widget.UIToast;
import com.selbetor.model.domain.model.AuthToken;
import com.selbetor.model.domain.model.DoctorAccountTransaction;
import com.selbetor.model.interfaces.inter_doctor.DoctorAccountTransactionList;
import com.selbetor.model.interfaces.inter_doctor.SelbeTorDoctorAccountTransaction;
import com.selbetor.model.util.NetWorkService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class IncomeDetailActivity extends BaseActivity {

    /**
     * Used only from getView on the UI thread; it formats times as year-month-day followed by
     * 24-hour clock time.
     */
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat sdf = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");
    private PaidDataListAdapater adapter;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_income_detail);
        ((TextView) findViewById(R.id.title_name)).setText("收入明细");
        listView = (ListView) findViewById(R.id.listview_income_detail);
        String doctorId = getIntent().getStringExtra("doctorId");
        // The long id is handed to the task as a string because AsyncTask params share one type
        // with doctorId; doInBackground parses it back.
        Long id = getIntent().getLongExtra("id", 0L);
        adapter = new PaidDataListAdapater(this, 1,
                new ArrayList<>());
        listView.setAdapter(adapter);
        ((TextView) findViewById(R.id.first)).setText("详情");
        ((TextView) findViewById(R.id.second)).setText("付款人");
        ((TextView) findViewById(R.id.fouth)).setText("实收款");
        // Without a network nothing is fetched and the list stays empty.
        if (CommonUtils.isNetWorkConnected(this)) {
            new GetDoctorAccountTransactionService().execute(doctorId, String.valueOf(id));
        } else {
            UIToast.showToast(this, "网络不可用", 2);
        }
    }

    /**
     * 返回
     *
     * @param v
     */
    public void back(View v) {
        finish();
    }

    @SuppressWarnings("unchecked")
    private DoctorAccountTransactionList getDoctorAccountTransaction(String doctorId, Long id) {
        DoctorAccountTransactionList list;
        try {
            //刷新令牌
            AuthToken token = CommonUtils.refreshToken();
            if (token == null) {
                return null;
            }
            list = NetWorkService.createByteApi(
                    SelbeTorDoctorAccountTransaction.class, HXPreferenceUtils.getInstance().getServerHost())
                    .getTransactionsBySettleId("Bearer " + token.getAccess_token(), id, doctorId);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        if (list != null) {
            Collections.sort(list);
        }
        return list;
    }

    public class GetDoctorAccountTransactionService extends AsyncTask<String, Void, DoctorAccountTransactionList> {

        @Override
        protected DoctorAccountTransactionList doInBackground(String... params) {
            // params[0] is the doctor id and params[1] the settlement id as a string, in the order
            // execute passed them.
            return getDoctorAccountTransaction(params[0], Long.parseLong(params[1]));
        }

        @Override
        protected void onPostExecute(DoctorAccountTransactionList result) {
            if (result == null) {
                Toast.makeText(IncomeDetailActivity.this, "没有获取到数据", Toast.LENGTH_LONG).show();
                return;
            } else {
                // Clearing first replaces any earlier rows, and each add makes the list view
                // refresh.
                Iterator<DoctorAccountTransaction> iterator = result.iterator();
                adapter.clear();
                while (iterator.hasNext()) {
                    adapter.add(iterator.next());
                }
            }
        }
    }

    private class PaidDataListAdapater extends ArrayAdapter<DoctorAccountTransaction> {

        public PaidDataListAdapater(Context context, int textViewResourceId,
                                    List<DoctorAccountTransaction> objects) {
            super(context, textViewResourceId, objects);
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when there is one; this method inflates its own row layout
            // instead of using the resource id given to the constructor.
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.income_detail_list_cell, null);
            }
            DoctorAccountTransaction tran = getItem(position);
            TextView noteV = (TextView) convertView.findViewById(R.id.detail);
            TextView regName = (TextView) convertView.findViewById(R.id.assessment);
            TextView amountV = (TextView) convertView.findViewById(R.id.payment);
            noteV.setText(tran.getNote());
            if (tran.getRegName() != null) {
                regName.setText(tran.getRegName());
            } else {
                regName.setText(tran.getRegName());
            }
            amountV.setText(tran.getAmount() + "元");
            TextView time = (TextView) convertView
                    .findViewById(R.id.income_detail_time);
            // A transaction without a time clears the field, so a recycled row does not keep an
            // older time.
            if (tran.getTime() != null) {
                time.setText(sdf.format(tran.getTime()));
            } else {
                time.setText("");
            }
            return convertView;
        }
    }
}
