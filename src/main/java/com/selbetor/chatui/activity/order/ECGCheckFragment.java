/*
 * Lists locally stored diagnosis notification messages and opens ECGDiagCheckActivity for the one
 * tapped. Views are looked up once in onActivityCreated, while the adapter is bound and refilled
 * from the DAO in onStart, so the list is reloaded each time the fragment becomes visible again. A
 * logged-in doctor is required: without one the fragment shows a toast and leaves the list with no
 * adapter and no click handling.
 */
package com.selbetor.chatui.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.selbetor.chatui.AppDoctorApplication;
import com.selbetor.chatui.R;
import com.selbetor.chatui.adapter.ECGMessageAdapter;
import com.selbetor.chatui.db.AppNotificationMessageDao;
import com.selbetor.chatui.widget.UIToast;
import com.selbetor.model.domain.model.AppNotificationMessage;
import com.selbetor.model.domain.model.Doctor;

public class ECGCheckFragment extends Fragment implements AdapterView.OnItemClickListener {
	ListView listView;
	TextView title;
	ECGMessageAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ecgcheck_record, container, false);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		title = (TextView) getView().findViewById(R.id.title_name);
		title.setText("心电紧急复核");

		listView = (ListView) getView().findViewById(R.id.ecg_check_lv);
		// The adapter is created once here but attached to the list only in onStart, after the
		// login check passes.
		adapter = new ECGMessageAdapter(getActivity());
		
	}

	@Override
	public void onStart() {
		super.onStart();
		Doctor mDoctor = AppDoctorApplication.getInstance().getDoctor();
		// Returning here leaves the list without an adapter and without the item click listener,
		// so nothing can be opened.
		if (mDoctor == null){
			UIToast.showToast(getActivity(), "请重新登录", 1);
			return;
		}
		listView.setAdapter(adapter);
		// Refilled on every onStart, so coming back from the detail screen shows the DAO's current
		// contents.
		adapter.setAppMsgs(AppNotificationMessageDao.getIntance().getSuccessDiagnosisMessagesList());

		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		AppNotificationMessage msg = (AppNotificationMessage) parent.getItemAtPosition(position);

		if (msg == null) {
			UIToast.showToast(getActivity(), "数据为空", 1);
			return;
		}

		Intent intent = new Intent(getActivity(),ECGDiagCheckActivity.class);
		// The extra key "msg" must match what ECGDiagCheckActivity reads, and since it reads it
		// with getSerializableExtra, the message type has to stay Serializable.
		intent.putExtra("msg", msg);
		startActivity(intent);
	}
}
