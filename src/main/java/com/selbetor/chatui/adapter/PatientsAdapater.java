/*
 * Shows a list of patients, one row each with age, name, gender and medical history. The adapter
 * owns a single patient list that setUserList replaces and that getCount, getItem and getView read
 * by position. Rows are recycled through a ViewHolder stored in each row view's tag, so the view
 * lookups run only when a row is first inflated.
 */
package com.selbetor.chatui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbetor.chatui.R;
import com.selbetor.chatui.utils.StringUtil;
import com.selbetor.model.domain.enumutil.Gender;
import com.selbetor.model.domain.model.Patient;

import java.util.ArrayList;
import java.util.List;

public class PatientsAdapater extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	/**
	 * Replaced by setUserList, which may leave it null; getCount guards for that.
	 */
	private List<Patient> userList;
	
	
	public PatientsAdapater (Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.userList = new ArrayList<>();
	}	
	
	@Override
	public int getCount() {
		if (userList == null || userList.isEmpty()) {
			return 0;
		}
		return userList.size();
	}

	@Override
	public Object getItem(int position) {
		return userList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		// A new row is inflated and its views are found once, then the holder is kept in the tag.
		// A recycled row reuses that holder.
		if(convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.patients_item, null);
			holder.age = (TextView)convertView.findViewById(R.id.patients_item_age);
			holder.name = (TextView)convertView.findViewById(R.id.patients_item_name);
			holder.gender = (TextView)convertView.findViewById(R.id.patients_item_gender);
			holder.medicalHistory = (TextView)convertView.findViewById(R.id.patients_item_mh);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		// The age comes from StringUtil.getAge on the date of birth, with a unit suffix added.
		holder.age.setText(StringUtil.getAge(userList.get(position).getDateOfBirth()) + " 岁");
		holder.name.setText(userList.get(position).getName());
		// Any value other than Gender.male, null included, shows the second label.
		if(userList.get(position).getGender() == Gender.male) {
			holder.gender.setText("男");
		} else {
			holder.gender.setText("女");
		}
		if(userList.get(position).getMedicalHistory() != null) {
			// Every literal "null" substring is removed from the stored history text before it is
			// shown.
			holder.medicalHistory.setText("病史：" + userList.get(position).getMedicalHistory().replace("null", ""));
		} else {
			holder.medicalHistory.setText("");
		}

		return convertView;
	}

	private static class ViewHolder {
		ImageView header;
		TextView name;
		TextView age;
		TextView gender;
		TextView medicalHistory;

	}
	
	public List<Patient> getUserList() {
		return userList;
	}

	public void setUserList(List<Patient> userList) {
		// The previous list object is emptied before it is swapped out, so a caller still holding
		// it, for example from getUserList, will see it empty.
		if(this.userList != null && this.userList != userList) {
			this.userList.clear();
		}
		this.userList = userList;
		notifyDataSetChanged();
	}
}
