/*
 * Lists a patient's uploaded images, using the "type" extra to choose between ECG images and
 * ordinary ones. onCreate reads the Serializable "patient" extra and finishes with a toast if it
 * is missing. It then attaches the matching adapter and starts the matching AsyncTask with the
 * patient's id. Both tasks show the shared loading dialog, fetch through UIHelper off the UI
 * thread, and then on the UI thread dismiss the dialog and give a non-empty result to their
 * adapter.
 */
package com.selbetor.chatui.activity.chat;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selbetor.chatui.R;
import com.selbetor.chatui.activity.BaseActivity;
import com.selbetor.chatui.adapter.PatientInfoECGAdapter;
import com.selbetor.chatui.adapter.PatientInfoNomalAdapter;
import com.selbetor.chatui.utils.UIHelper;
import com.selbetor.chatui.widget.LoadingDialog;
import com.selbetor.model.domain.model.ECGPhoto;
import com.selbetor.model.domain.model.Patient;
import com.selbetor.model.domain.model.PatientUploadPhoto;

import java.util.List;

/**
 * 病人上传图片详细
 */
public class PatientIMGActivity extends BaseActivity {

	/**加载提示框 **/
	private LoadingDialog loaDialog;
	
	private TextView title;
	private ListView listView;
	
	/**图片类型："ecg" 为病人的ECG图片资料，其他为普通图片资料 **/
	private String type;
	
	private Patient patient;
	
	/**普通图片适配器**/
	private PatientInfoNomalAdapter nomalAdapter;
	/**心电图片适配器**/
	private PatientInfoECGAdapter ecgAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.patient_img);
		
		title = (TextView) findViewById(R.id.title_name);
		listView = (ListView) findViewById(R.id.patient_img_lv);
		
		Intent intent = getIntent();
		// Any value other than "ecg", including a missing extra (null), selects the ordinary
		// images.
		type = intent.getStringExtra("type");
		
		patient = (Patient) intent.getSerializableExtra("patient");
		// 判断用户信息是否为空
		if(patient==null){
			Toast.makeText(PatientIMGActivity.this, "用户信息为空，不能获取图片", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		
		// Both adapters are created, but only the one matching type is attached and filled.
		nomalAdapter = new PatientInfoNomalAdapter(PatientIMGActivity.this);
		ecgAdapter = new PatientInfoECGAdapter(PatientIMGActivity.this);
		loaDialog = new LoadingDialog(PatientIMGActivity.this);
		loaDialog.setCanceledOnTouchOutside(false);
		
		// Calling equals on the literal means a null type does not throw and falls to the else
		// branch.
		if("ecg".equals(type)){
			title.setText("ECG图片资料");
			listView.setAdapter(ecgAdapter);
			new GetECGIMGTask().execute(patient.getId());
		}else{
			title.setText("普通图片资料");
			listView.setAdapter(nomalAdapter);
			new GetNormalIMGTask().execute(patient.getId());
		}
		
	}
	
	/**
	 * 返回按钮
	 * @param view
	 */
	public void back(View view){
		finish();
	}
	
	/**
	 * 加载普通图片任务
	 *
	 */
	class GetNormalIMGTask extends AsyncTask<Long, Void, List<PatientUploadPhoto>>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loaDialog.setLoadText("正在获取图片...");
			loaDialog.show();
		}
		
		@Override
		protected List<PatientUploadPhoto> doInBackground(Long... params) {
			return UIHelper.getNomalPatInfoListById(params[0]);
		}
		
		@Override
		protected void onPostExecute(List<PatientUploadPhoto> result) {
			super.onPostExecute(result);
			// Checking isShowing means a dialog that is not showing is not dismissed again.
			if(loaDialog!=null&&loaDialog.isShowing()){
				loaDialog.dismiss();
			}
			// A null or empty result leaves the adapter unchanged and only shows a toast.
			if(result!=null&&!result.isEmpty()){
				nomalAdapter.setLists(result);
			}else{
				Toast.makeText(PatientIMGActivity.this, "没有获取到用户上传的图片", Toast.LENGTH_SHORT).show();
			}
		}
		
	}
	
	/**
	 * 加载ECG图片任务
	 *
	 */
	class GetECGIMGTask extends AsyncTask<Long, Void, List<ECGPhoto>>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loaDialog.setLoadText("正在获取图片...");
			loaDialog.show();
		}
		
		@Override
		protected List<ECGPhoto> doInBackground(Long... params) {
			return UIHelper.getECGPatInfoListById(params[0]);
		}
		
		@Override
		protected void onPostExecute(List<ECGPhoto> result) {
			super.onPostExecute(result);
			if(loaDialog!=null&&loaDialog.isShowing()){
				loaDialog.dismiss();
			}
			// Same handling as the ordinary task: only a non-empty list reaches ecgAdapter.
			if(result!=null&&!result.isEmpty()){
				ecgAdapter.setLists(result);
			}else{
				Toast.makeText(PatientIMGActivity.this, "没有获取到用户上传的图片", Toast.LENGTH_SHORT).show();
			}
		}
		
	}
}
