/*
 * Shows the patients of the users registered under the id passed in the "id" extra, and opens a
 * detail screen for the patient the user taps. onCreate attaches an empty adapter to the list,
 * then starts GetPatientsTast. That task fetches the registered users on a background thread and
 * merges every user's patients into one list. onPostExecute runs back on the UI thread and hands
 * the list to the adapter. A tapped row's Patient is passed to PatientInfoActivity as the
 * "patient" extra.
 */
package com.selbetor.chatui.activity.profile;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selbetor.chatui.R;
import com.selbetor.chatui.activity.BaseActivity;
import com.selbetor.chatui.activity.chat.PatientInfoActivity;
import com.selbetor.chatui.adapter.PatientsAdapater;
import com.selbetor.chatui.utils.CommonUtils;
import com.selbetor.chatui.utils.UIHelper;
import com.selbetor.chatui.widget.UIToast;
import com.selbetor.model.domain.model.Patient;
import com.selbetor.model.domain.model.RegisteredUser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MyPatientActivity extends BaseActivity {

	ListView				patients;
	PatientsAdapater	patientsAdapater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_patient_list);
		TextView title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText("我的患者");
		String doctorID = getIntent().getStringExtra("id");
		patients = (ListView) findViewById(R.id.patient_lists);
		// The adapter is created empty and attached before loading, so onPostExecute only has to
		// call setUserList to fill the list.
		patientsAdapater = new PatientsAdapater(this);
		patients.setAdapter(patientsAdapater);
		// When there is no network the method returns here, so no load task starts and the click
		// listener below is not attached.
		if (!CommonUtils.isNetWorkConnected(this)) {
			UIToast.showToast(this, "网络不可用", 2);
			return;
		}
		// doctorID is the task's only argument and is read back as doctorIdCardNos[0].
		new GetPatientsTast().execute(doctorID);

		patients.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The item comes from the adapter; if it is null, no screen is opened.
				Patient patient = (Patient) parent.getItemAtPosition(position);
				if (patient != null) {
					Intent intent = new Intent(MyPatientActivity.this, PatientInfoActivity.class);
					intent.putExtra("patient", patient);
					startActivity(intent);
				}
			}
		});

	}

	/**
	 * 返回
	 * 
	 * @param view
	 */
	public void back(View view) {
		finish();
	}
	
	/**
	 * 在后台线程中加载注册用户的患者列表，结果在onPostExecute()中交给适配器显示
	 */
	public class GetPatientsTast extends AsyncTask<String, Void, List<Patient>> {

		// 开始异步操作前
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/*
		 * @param doctorIdCardNo doctor身份证号码
		 */
		@Override
		protected List<Patient> doInBackground(String... doctorIdCardNos) {
			// A null result from getRegisterUser gives an empty list rather than null, so
			// onPostExecute shows the "no patients" toast instead of touching the adapter.
			List<RegisteredUser> users = UIHelper.getRegisterUser(doctorIdCardNos[0]);
			List<Patient> patients = new ArrayList<Patient>();
			if (users == null) {
				return patients;
			}
			// Patients are appended in user order, so users holding 2 and 3 patients give one list
			// of 5, with any repeats kept.
			for (RegisteredUser user : users) {
				List<Patient> userPatients = user.getPatients();
				Iterator<Patient> it = userPatients.iterator();
				while (it.hasNext()) {
					patients.add(it.next());
				}
			}
			return patients;
		}

		@Override
		protected void onPostExecute(List<Patient> result) {
			super.onPostExecute(result);
			// A null or empty result leaves the adapter's current contents in place and only shows
			// a short toast.
			if (result != null && !result.isEmpty()) {
				patientsAdapater.setUserList(result);
			} else {
				Toast.makeText(MyPatientActivity.this, "没有患者", Toast.LENGTH_SHORT).show();
			}

		}
	}
}
