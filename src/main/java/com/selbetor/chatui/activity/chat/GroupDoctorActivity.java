/*
 * Shows the profile of one doctor in the group, identified by the "easeId" extra. After checking
 * the extra, onCreate starts LoaDoctorInfoTask, which fetches the Doctor through UIHelper off the
 * UI thread while a loading dialog is shown. onPostExecute fills the text views and calls
 * getPhoto. getPhoto reads a cached DoctorPhoto keyed by the doctor's ID card number and asks
 * UIHelper on a background thread for a photo, passing the cached version. A Handler on the UI
 * thread then either shows and re-caches the returned photo or falls back to the cached one.
 */
package com.selbetor.chatui.activity.chat;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selbetor.chatui.R;
import com.selbetor.chatui.activity.BaseActivity;
import com.selbetor.chatui.utils.CacheManager;
import com.selbetor.chatui.utils.CommonUtils;
import com.selbetor.chatui.utils.ImageUtils;
import com.selbetor.chatui.utils.UIHelper;
import com.selbetor.chatui.widget.LoadingDialog;
import com.selbetor.chatui.widget.UIToast;
import com.selbetor.model.domain.enumutil.DoctorTitle;
import com.selbetor.model.domain.enumutil.Gender;
import com.selbetor.model.domain.model.Doctor;
import com.selbetor.model.domain.model.DoctorPhoto;

/**
 * 群组成员医生的详情
 */
public class GroupDoctorActivity extends BaseActivity{

	/**加载提示框 **/
	private LoadingDialog loaDialog;
	
	/**
	 * All of these are looked up in initView before any data arrives, because initData writes into
	 * them.
	 */
	private TextView title,name,gender,hospital,dept,special,bio,doctorTitle;
	private ImageView photo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_doctor_detail);
		
		initView();
		
		Intent intent = getIntent();
		// A missing intent and an empty easeId both finish the screen before the dialog is
		// created. loaDialog then stays null, which is why onDestroy checks it.
		if(intent==null){
			Toast.makeText(this, "该医生信息为空", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		String easeId = intent.getStringExtra("easeId");
		if(TextUtils.isEmpty(easeId)){
			Toast.makeText(this, "该医生信息为空", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		
		loaDialog = new LoadingDialog(this);
		// The dialog cannot be cancelled, so it stays up until onPostExecute or onDestroy
		// dismisses it.
		loaDialog.setCancelable(false);
		
		loaDoctor(easeId);
	}
	
	private void initView() {
		title = (TextView) findViewById(R.id.title_name);
		photo = (ImageView) findViewById(R.id.groupd_info_photo);
		name = (TextView) findViewById(R.id.groupd_info_name);
		gender = (TextView) findViewById(R.id.groupd_info_gender);
		hospital = (TextView) findViewById(R.id.groupd_info_hospital);
		dept = (TextView) findViewById(R.id.groupd_info_dept);
		doctorTitle = (TextView) findViewById(R.id.groupd_info_title);
		special = (TextView) findViewById(R.id.groupd_info_special);
		bio = (TextView) findViewById(R.id.groupd_info_bio);
		
		title.setText("详细资料");
	}

	/**
	 * 填充详细资料
	 * @param doctor
	 */
	private void initData(Doctor doctor){
		name.setText(doctor.getName());
		if(doctor.getGender()!=null){
			// Comparing ordinals gives the same result as comparing the enum constants. Any
			// non-null gender other than male shows the female label, and a null gender leaves the
			// view untouched.
			if(Gender.male.ordinal()==doctor.getGender().ordinal()){
				gender.setText("男");
			}else{
				gender.setText("女");
			}
		}
		hospital.setText(doctor.getHospital());
		dept.setText(doctor.getDepartment());
		if(doctor.getTitle()!=null){
			// Only these three titles get a label; any other value, or null, leaves the title view
			// as laid out.
			if(DoctorTitle.associate.ordinal()==doctor.getTitle().ordinal()){
				doctorTitle.setText("副主任医师");
			}else if(DoctorTitle.attending.ordinal()==doctor.getTitle().ordinal()){
				doctorTitle.setText("主治医师");
			}else if(DoctorTitle.senior.ordinal()==doctor.getTitle().ordinal()){
				doctorTitle.setText("主任医师");
			}
		}
		special.setText(doctor.getFields());
		bio.setText(doctor.getBiography());
		// The photo load starts only after the text fields are filled, and only when a Doctor was
		// fetched.
		getPhoto(doctor);
	}
	
	/**
	 * 获取该医生的详细信息
	 * @param easeId
	 */
	private void loaDoctor(String easeId){
		// 当联网时
		if(CommonUtils.isNetWorkConnected(this)){
			new LoaDoctorInfoTask().execute(easeId);
		}else{
			UIToast.showToast(this, "网络不可用", 2);
		}
	}
	
	/**
	 * 获取该医生的详细信息任务类
	 *
	 */
	class LoaDoctorInfoTask extends AsyncTask<String, Void, Doctor> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loaDialog.setLoadText("正在获取详细资料...");
			loaDialog.show();
		}
		
		@Override
		protected Doctor doInBackground(String... params) {
			// params[0] is the easeId that loaDoctor passed to execute.
			return UIHelper.getDoctorByEMUM(params[0]);
		}
		
		@Override
		protected void onPostExecute(Doctor doctor) {
			// onPostExecute runs on the UI thread, so the views can be filled in directly here. A
			// screen destroyed meanwhile (closed or rotated) has already dropped its dialog.
			super.onPostExecute(doctor);
			if (isDestroyed()) {
				return;
			}
			if(loaDialog!=null){
				loaDialog.dismiss();
			}
			// A null Doctor is passed to isWait with a message instead of filling the views.
			if(doctor==null){
				isWait("没有获取到该医生的详细信息");
			}else{
				initData(doctor);
			}
		}
	}
	
	/**
	 * 返回
	 * @param view
	 */
	public void back(View view){
		finish();
	}

	@Override
	protected void onDestroy() {
		if (loaDialog != null) {
			loaDialog.dismiss();
		}
		super.onDestroy();
	}
	
	/**
	 * 获取医生头像（先显示缓存，再按版本更新）
	 * @param doctor
	 */
	@SuppressLint("HandlerLeak")
	private void getPhoto(final Doctor doctor){
		// Without an ID card number there is neither a cache key nor a request key, so the photo
		// view is left as it is.
		if(doctor==null||doctor.getIdCardNo()==null){return;}
		// For an ID card number X the cache key is "doc_docX". The handler saves a newer photo
		// under the same key.
		final DoctorPhoto cachedPhoto = (DoctorPhoto) CacheManager.readObject(this, "doc_doc"+doctor.getIdCardNo());
		
		// getPhoto runs from onPostExecute, so this Handler is bound to the UI thread.
		// handleMessage can therefore set the ImageView directly.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				// what 10 carries a fetched photo with bytes, which is decoded, scaled to 60dp,
				// shown and written back to the cache. Any other what (the runnable sends 11)
				// shows the cached photo, if it has bytes.
				if(msg.what==10){
					DoctorPhoto fetchedPhoto = (DoctorPhoto) msg.obj;
					Bitmap bitmap = BitmapFactory.decodeByteArray(fetchedPhoto.getPhoto(), 0,fetchedPhoto.getPhoto().length);
					photo.setImageBitmap(ImageUtils.zoomBitmap(bitmap, CommonUtils.dpToPixel(60), CommonUtils.dpToPixel(60)));
					boolean saved = CacheManager.saveObject(GroupDoctorActivity.this, fetchedPhoto, "doc_doc"+doctor.getIdCardNo());
					System.out.println("群组成员医生详情的头像缓存："+saved);
				}else{
					if(cachedPhoto!=null&&cachedPhoto.getPhoto()!=null){
						Bitmap bitmap = BitmapFactory.decodeByteArray(cachedPhoto.getPhoto(), 0,cachedPhoto.getPhoto().length);
						photo.setImageBitmap(ImageUtils.zoomBitmap(bitmap, CommonUtils.dpToPixel(60), CommonUtils.dpToPixel(60)));
					}
				}
				
			};
		};

		Runnable runnable = new Runnable() {
			public void run() {
				DoctorPhoto fetchedPhoto = null;
				// With a cache entry, its version is sent along; without one, null is sent. A
				// result that has no photo bytes is handled like no result.
				if(cachedPhoto!=null){
					fetchedPhoto =UIHelper.getPhotoVersion(doctor.getIdCardNo(), cachedPhoto.getVersion());
				}else{
					fetchedPhoto = UIHelper.getPhotoVersion(doctor.getIdCardNo(), null);
				}
				Message msg = new Message();
				if(fetchedPhoto!=null&&fetchedPhoto.getPhoto()!=null){
					msg.what=10;
					msg.obj=fetchedPhoto;
				}else{
					msg.what = 11;
				}
				handler.sendMessage(msg);
			}
		};

		// Runs the lookup off the UI thread; the result reaches the view only through the handler.
		new Thread(runnable).start();
		
	}
}
