/*
 * Shows the signed-in doctor's profile, saves edits to it, and uploads a new head photo or
 * practising-licence photo. onCreate reads the doctor from the application, initView binds the
 * widgets and listeners, and initData fills the form; when online, initData also fetches both
 * photos on worker threads, starting from cached copies. A photo goes through several steps:
 * changePhoto or the bottom menu sets photo_or_certificate, then the camera or picker result
 * reaches onActivityResult, which crops and then uploads. The Uri, path and File fields written at
 * each step are read by the next one. Saving checks the form on the UI thread, copies it into
 * doctor, and then checks uniqueness and updates the server on a worker thread. Every worker
 * reports back through a Handler created on the main thread.
 */
package com.selbetor.chatui.activity.profile;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.selbetor.chatui.AppDoctorApplication;
import com.selbetor.chatui.activity.BaseActivity;
import com.selbetor.chatui.db.DoctorHeadPhotoDao;
import com.selbetor.chatui.R;
import com.selbetor.chatui.utils.CacheManager;
import com.selbetor.chatui.utils.CommonUtils;
import com.selbetor.chatui.utils.FileUtil;
import com.selbetor.chatui.utils.HXPreferenceUtils;
import com.selbetor.chatui.utils.ImageUtils;
import com.selbetor.chatui.utils.StringUtil;
import com.selbetor.chatui.utils.UIHelper;
import com.selbetor.chatui.widget.LoadingDialog;
import com.selbetor.chatui.widget.UIToast;
import com.selbetor.model.domain.model.Doctor;
import com.selbetor.model.domain.model.DoctorLicensePhoto;
import com.selbetor.model.domain.model.DoctorPhoto;
import com.selbetor.model.domain.enumutil.DoctorTitle;
import com.selbetor.model.domain.enumutil.Gender;
import com.selbetor.model.domain.model.HeadPhoto;
import com.selbetor.model.domain.model.ResultPassHelper;
import com.selbetor.model.util.DataUtil;
import com.selbetor.model.util.IDCardValidator;
import com.selbetor.model.util.RegexUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 我的资料
 */
public class MyProfileActivity extends BaseActivity implements View.OnClickListener {
	protected static final String TAG = "MyProfileActivity";
	/**
	 * Directory on external storage for camera shots and crop output; each file name gets a
	 * timestamp, so earlier files are not reused.
	 */
	private static final String FILE_SAVEPATH = Environment.getExternalStorageDirectory().getAbsolutePath()+ "/selbetorDoctor/portrait/";
	/**
	 * origUri and cropUri serve the head photo, and cerOrigUri and cerCropUri serve the licence
	 * photo. The temp-file methods set them, and onActivityResult reads the original Uri after a
	 * camera shot.
	 */
	private Uri origUri, cropUri, cerOrigUri;
	private Uri cerCropUri;
	private TextView genderTV, priceET, saveBtn;
	/**
	 * Set by the upload worker threads from the cropped file, and shown by their handlers only
	 * after a successful upload.
	 */
	private Bitmap certifiBitmap, protraitBitmap;
	private File certifiFile, protraitFile;
	private ImageView certificate;
	PopupWindow popupWindow;
	private View parent;
	private EditText name, specilET, hospitalET, userName;
	private RadioGroup radioGroup, titleGroup;
	private RadioButton maleButton, femaleButton, title_0btn, title_1btn,
			title_2btn;
	private Button uniqueBtn;
	private EditText bioET, phoneET, idCardET, departmentET;
	private TextView age, numET;
	/**
	 * Result of the last username check; when uniqueBtn is visible, updateDoctor refuses to save
	 * unless this is present and its value is "useable".
	 */
	private ResultPassHelper uniqueRPH;
	Doctor doctor;
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
	private String protraitPath, certifiPath;
	/**
	 * Side length in pixels for both the crop output (outputX/outputY) and the thumbnail loaded
	 * before upload.
	 */
	private static final int CROP = 200;
	private LoadingDialog loading;
	private ImageView register_info_photo;
	DoctorPhoto doctorPhoto;
	/**
	 * false routes the camera, crop and upload chain to the head photo, and true routes it to the
	 * licence photo. changePhoto sets it to false and the bottom menu sets it to true; every later
	 * step reads it, so it must not change in the middle of a flow.
	 */
	private boolean photo_or_certificate = false;
	private DoctorLicensePhoto doctorLp;
	RegexUtil regexUtil;
	/**
	 * Shown when DataUtil.checkUserAvailable rejects the typed username, before any network call.
	 */
	private String namePrompt="用户名错误！\n用户名应该是以字母开头, 由字母，数字, 下划线组成的6到20位";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_myprofile);
		TextView tv = (TextView) findViewById(R.id.title_name);
		tv.setText("个人信息");
		// May be null; in that case the user is told to log in again and the form stays empty,
		// although the views are still bound.
		doctor = AppDoctorApplication.getInstance().getDoctor();// 获取当前登录账号信息
		// Keeps the soft keyboard closed when the screen opens, even though the form has editable
		// fields.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Must run before initData, which writes into the views bound here.
		initView();
		if (doctor == null) {
			isWait("请您重新登录");
		} else {// 填充基本数据
			initData(doctor);
		}
	}

	/** 初始化界面元素 */
	private void initView() {
		// Built first because it also sets parent, the anchor that openPopuWin needs.
		initPopuWindow();// 头像选择窗口
		regexUtil=new RegexUtil();
		loading = new LoadingDialog(this);
		genderTV = (TextView) findViewById(R.id.register_info_gender_tv);
		uniqueBtn = (Button) findViewById(R.id.register_username_uniquebtn);
		maleButton = (RadioButton) findViewById(R.id.register_info_male);
		femaleButton = (RadioButton) findViewById(R.id.register_info_female);
		name = (EditText) findViewById(R.id.register_info_name);
		userName = (EditText) findViewById(R.id.register_info_user_name);
		idCardET = (EditText) findViewById(R.id.register_info_idcard);
		hospitalET = (EditText) findViewById(R.id.register_info_hospital);
		departmentET=(EditText) findViewById(R.id.register_info_dept);
		priceET = (TextView) findViewById(R.id.register_info_rate);
		bioET = (EditText) findViewById(R.id.register_info_bio);
		age = (TextView) findViewById(R.id.register_info_age);
		phoneET = (EditText) findViewById(R.id.register_info_phone);
		specilET = (EditText) findViewById(R.id.register_info_special);
		numET = (TextView) findViewById(R.id.register_info_certificate_num);
		certificate = (ImageView) findViewById(R.id.register_info_certificate_img);
		register_info_photo = (ImageView) findViewById(R.id.register_info_photo);
		// A tap on the head photo goes to changePhoto through a method reference, not through
		// onClick.
		register_info_photo.setOnClickListener(this::changePhoto);
		saveBtn = (TextView) findViewById(R.id.title_save);
		radioGroup = (RadioGroup) findViewById(R.id.register_info_gender);
		titleGroup = (RadioGroup) findViewById(R.id.register_info_title);
		title_0btn = (RadioButton) findViewById(R.id.register_info_title_0);
		title_1btn = (RadioButton) findViewById(R.id.register_info_title_1);
		title_2btn = (RadioButton) findViewById(R.id.register_info_title_2);
		saveBtn.setOnClickListener(this);
		numET.setOnClickListener(this);
		// These listeners re-check the button whose id was reported; the RadioGroup itself already
		// keeps only one button checked.
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (checkedId == R.id.register_info_male) {
							maleButton.setChecked(true);
						} else if (checkedId == R.id.register_info_female) {
							femaleButton.setChecked(true);
						}
					}
				});
		titleGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (checkedId == R.id.register_info_title_0) {
							title_0btn.setChecked(true);
						} else if (checkedId == R.id.register_info_title_1) {
							title_1btn.setChecked(true);
						} else if (checkedId == R.id.register_info_title_2) {
							title_2btn.setChecked(true);
						}
					}
				});

	}

	/**
	 * 获取当前头像
	 */
	@SuppressLint("HandlerLeak")
	private void getDoctorPhoto() {
		// The ID card number is the cache key ("doc_doc" + number), so nothing is loaded without
		// it.
		if (doctor != null && doctor.getIdCardNo() != null) {
			// The cached record is read first, so its version can be sent to the server and its
			// image shown if the server sends no photo bytes.
			doctorPhoto = (DoctorPhoto) CacheManager.readObject(this, "doc_doc"+ doctor.getIdCardNo());
			// Created on the main thread, so handleMessage runs where the ImageView may be
			// touched; 10 carries a photo from the server and any other value falls back to the
			// cache.
			final Handler handler = new Handler() {
				public void handleMessage(android.os.Message msg) {
					if (msg.what == 10) {
						doctorPhoto = (DoctorPhoto) msg.obj;
						Bitmap bt = BitmapFactory.decodeByteArray(doctorPhoto.getPhoto(),0, doctorPhoto.getPhoto().length);
						register_info_photo.setImageBitmap(ImageUtils.zoomBitmap(bt,CommonUtils.dpToPixel(60),CommonUtils.dpToPixel(60)));
						// A photo received from the server replaces the cached record, so its
						// version is sent on the next visit.
						CacheManager.saveObject(MyProfileActivity.this, doctorPhoto,"doc_doc" + doctor.getIdCardNo());
					} else {
						if (doctorPhoto != null && doctorPhoto.getPhoto() != null) {
							Bitmap bt = BitmapFactory.decodeByteArray(doctorPhoto.getPhoto(),0, doctorPhoto.getPhoto().length);
							register_info_photo.setImageBitmap(ImageUtils.zoomBitmap(bt,CommonUtils.dpToPixel(60),CommonUtils.dpToPixel(60)));
						}
					}
				};
			};
			new Thread(new Runnable() {
				@Override
				public void run() {
					final DoctorPhoto fetchedPhoto;
					// The cached version is passed when one exists; null asks without a version.
					if (doctorPhoto != null) {
						fetchedPhoto = UIHelper.getPhotoVersion(doctor.getIdCardNo(), doctorPhoto.getVersion());
					} else {
						fetchedPhoto = UIHelper.getPhotoVersion(doctor.getIdCardNo(), null);
					}
					Message msg = new Message();
					if(fetchedPhoto != null && fetchedPhoto.getPhoto() != null){
						msg.what = 10;
						msg.obj = fetchedPhoto;
					}else{
						msg.what = 11;
					}
					handler.sendMessage(msg);
				}
			}).start();
		}
	}

	/** 初始化数据 */
	private void initData(Doctor d) {
		// Called from onCreate with the logged-in doctor and again after a save with the doctor
		// returned by the server.
		if (d != null) {
			userName.setText(d.getUsername());
			userName.setEnabled(false);
			// 如果已经认证，则姓名不可更改
			if (!d.isProved() && TextUtils.isEmpty(d.getBankAccountId())) {
				name.setEnabled(true);
			} else {
				name.setEnabled(false);
				name.setTextColor(getResources().getColor(R.color.gray_pressed));
			}
			userName.setTextColor(getResources().getColor(R.color.gray_pressed));
			phoneET.setText(String.valueOf(d.getCellPhone()));
			phoneET.setTextColor(getResources().getColor(R.color.gray_pressed));
			phoneET.setEnabled(false);
			hospitalET.setTextColor(getResources().getColor(R.color.gray_pressed));
			hospitalET.setEnabled(false);

			name.setText(d.getName());
			hospitalET.setText(d.getHospital());
			departmentET.setText(d.getDepartment());
			// The fee comes from preferences, not from Doctor, and is shown read-only with a "元"
			// suffix.
			priceET.setText(HXPreferenceUtils.getInstance().getAskDoctorFee()+"元");
			priceET.setTextColor(getResources().getColor(R.color.gray_pressed));
			// Ordinal 0 checks title_0, 1 checks title_1, and any other ordinal checks title_2.
			// updateDoctor maps the same three buttons back to senior, associate and attending.
			if (d.getTitle() != null) {
				if (d.getTitle().ordinal() == 0) {
					title_0btn.setChecked(true);
				} else if (d.getTitle().ordinal() == 1) {
					title_1btn.setChecked(true);
				} else {
					title_2btn.setChecked(true);
				}
			}
			if (d.getLicenseNo() != null) {
				numET.setText(String.valueOf(d.getLicenseNo()));
			}
			bioET.setText(d.getBiography());
			// When an ID card number is stored, it is shown masked and locked, and the birthday
			// shown is derived from it where possible.
			if (doctor.getIdCardNo() != null) {
				String maskedIdCardNo = StringUtil.inVisiable(d.getIdCardNo());
				idCardET.setText(maskedIdCardNo);
				idCardET.setTextColor(getResources().getColor(R.color.gray_pressed));
				idCardET.setEnabled(false);
				// A number that passes IDCardValidator gives the birthday; otherwise a stored date
				// of birth is formatted as yyyy-MM-dd, and if there is none the field is left as
				// it is.
				if (IDCardValidator.isValidateIDCard(d.getIdCardNo())) {
					age.setText(StringUtil.getBirthDay(d.getIdCardNo()));
				} else if (d.getDateOfBirth() != null) {
					age.setText(DateFormat.format("yyyy-MM-dd",d.getDateOfBirth()));
				}
			}
			age.setTextColor(getResources().getColor(R.color.gray_pressed));
			specilET.setText(d.getFields());

			// A gender derivable from the ID number is shown as locked text in place of the radio
			// buttons; otherwise the stored gender is used.
			if (doctor.getIdCardNo() != null) {
				String gender = StringUtil.getGender(doctor.getIdCardNo());
				if (gender != null) {
					genderTV.setText(gender);
					radioGroup.setVisibility(View.GONE);
					genderTV.setVisibility(View.VISIBLE);
					genderTV.setTextColor(getResources().getColor(R.color.gray_pressed));
				} else {
					setGenderTV(d);
				}

			} else {
				setGenderTV(d);
			}
			// Both photo fetches happen only when a network is connected. The licence photo is
			// fetched only for a non-empty licence number, and otherwise the add-button image
			// stands in its place.
			if (CommonUtils.isNetWorkConnected(this)) {
				getDoctorPhoto();
				if (doctor.getLicenseNo() != null && !"".equals(doctor.getLicenseNo())) {
					getLicensePhoto();
				} else {
					certificate.setImageResource(R.drawable.roominfo_add_btn);
				}
			}

		}
	}

	/**
	 * 设置性别显示
	 * 
	 * @param d
	 */
	private void setGenderTV(Doctor d) {
		// A null gender leaves the radio and text visibility unchanged; any gender other than male
		// checks the female button.
		if (d.getGender() != null) {
			if (d.getGender().ordinal() == Gender.male.ordinal()) {
				maleButton.setChecked(true);
			} else {
				femaleButton.setChecked(true);
			}
			radioGroup.setVisibility(View.VISIBLE);
			genderTV.setVisibility(View.GONE);
		}
	}

	/**
	 * 初始化头像选择窗口
	 */
	@SuppressLint("InflateParams")
	private void initPopuWindow() {
		View contentView = getLayoutInflater().inflate(R.layout.bottom_menu,
				null);
		popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// A focusable popup with a non-null background can be dismissed by the back key or a touch
		// outside it.
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());// 新建一个空Drawable
		popupWindow.setAnimationStyle(R.style.animation);// 引用动画

		TextView camera = (TextView) contentView
				.findViewById(R.id.bottom_menu_camera);
		TextView cancel = (TextView) contentView
				.findViewById(R.id.bottom_menu_cancel);
		TextView imagepick = (TextView) contentView
				.findViewById(R.id.bottom_menu_imagepick);
		// The three menu entries are handled in onClick by view id.
		camera.setOnClickListener(this);
		cancel.setOnClickListener(this);
		imagepick.setOnClickListener(this);
		parent = findViewById(R.id.register_info_main);
	}

	/**
	 * 弹出窗口
	 * 
	 * @param view
	 */
	public void openPopuWin(View view) {
		if (!CommonUtils.isNetWorkConnected(this)) {
			UIToast.showToast(this, "网络不可用", 2);
			return;
		}
		// A certificate number is required first, because the licence upload sends numET's text as
		// the licence number.
		if (numET.getText().toString() == null	|| "".equals(numET.getText().toString())) {
			Toast.makeText(this, "请先输入执业证书的编号！", Toast.LENGTH_SHORT).show();
			return;
		}
		// Anchored to the main layout found in initPopuWindow and shown along the bottom edge.
		popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * 获取执业证书照片
	 */
	@SuppressLint("HandlerLeak")
	private void getLicensePhoto() {
		// Follows the same pattern as getDoctorPhoto, but the cache key is "doc_lence" + licence
		// number and the result goes into the certificate image.
		doctorLp = (DoctorLicensePhoto) CacheManager.readObject(this,"doc_lence" + doctor.getLicenseNo());
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 10) {
					doctorLp = (DoctorLicensePhoto) msg.obj;
					// 10 means the server sent photo bytes; they are scaled to a 60dp square and
					// cached, replacing the older record.
					Bitmap bt = BitmapFactory.decodeByteArray(doctorLp.getPhoto(), 0, doctorLp.getPhoto().length);
					certificate.setImageBitmap(ImageUtils.zoomBitmap(bt,
							CommonUtils.dpToPixel(60), CommonUtils.dpToPixel(60)));
					CacheManager.saveObject(MyProfileActivity.this, doctorLp,"doc_lence" + doctor.getLicenseNo());
				} else {
					if (doctorLp != null && doctorLp.getPhoto() != null) {
						Bitmap bt = BitmapFactory.decodeByteArray(doctorLp.getPhoto(), 0,
								doctorLp.getPhoto().length);
						certificate.setImageBitmap(ImageUtils.zoomBitmap(bt,CommonUtils.dpToPixel(60),
										CommonUtils.dpToPixel(60)));
					}
				}
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				DoctorLicensePhoto fetchedLicensePhoto;
				// The cached version is sent when a cached record exists; otherwise null is sent.
				if (doctorLp != null) {
					fetchedLicensePhoto = UIHelper.getLicensePhotoVersion(doctor.getLicenseNo(),doctorLp.getVersion());
				} else {
					fetchedLicensePhoto = UIHelper.getLicensePhotoVersion(doctor.getLicenseNo(), null);
				}
				Message msg = new Message();
				if (fetchedLicensePhoto != null && fetchedLicensePhoto.getPhoto() != null) {
					msg.what = 10;
					msg.obj = fetchedLicensePhoto;
				} else {
					msg.what = 11;
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 改变头像
	 * 
	 * @param v
	 */
	public void changePhoto(View v) {
		if (!CommonUtils.isNetWorkConnected(this)) {
			UIToast.showToast(this, "网络不可用", 2);
			return;
		}
		// The head photo is stored under the ID card number, so without one the user is told and
		// no picker opens.
		if (doctor.getIdCardNo() == null) {
			UIToast.showToast(this, "身份证号为空", 1);
		} else {
			// Resets the flow to the head photo, because the bottom menu may have left the flag
			// set to true.
			photo_or_certificate = false;
			CharSequence[] items = {getString(R.string.img_from_album),getString(R.string.img_from_camera) };// 创建选择窗口
			imageChooseItem(items);
		}
	}

	/**
	 * 选择图片对话框
	 * */
	public void imageChooseItem(CharSequence[] items) {
		AlertDialog imageDialog = new AlertDialog.Builder(this).setTitle("上传头像")
				.setIcon(android.R.drawable.btn_star)
				.setItems(items, new DialogInterface.OnClickListener() {// 设置一个下拉的列表选择项
					@Override
					public void onClick(DialogInterface dialog, int item) {
						// Position 0 is the album and 1 is the camera, matching the order of the
						// items array that changePhoto builds.
						if (item == 0) {
							startImagePick();
						} else if (item == 1) {
							startActionCamera();
						}
					}
				}).create();
		imageDialog.show();
	}

	/** Create a chooser intent to select the source to get image from. */
	private void startImagePick() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		// Request code 2; onActivityResult sends the returned data Uri to the cropper.
		startActivityForResult(Intent.createChooser(intent, "选择图片"),2);
	}

	private void startActionCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The temp-file method chosen here also stores the original Uri that onActivityResult
		// reads for request 1. If storage is not mounted, it shows a toast and returns null as the
		// output Uri.
		if (photo_or_certificate) {
			intent.putExtra(MediaStore.EXTRA_OUTPUT, getCameraCertifiTempFile());
		} else {
			intent.putExtra(MediaStore.EXTRA_OUTPUT, getCameraTempFile());
		}
		// Request code 1 marks a camera result in onActivityResult.
		startActivityForResult(intent, 1);
	}

	private void startActionCrop(Uri data) {
		// Asks for a 1:1 crop scaled to CROP × CROP, written to a new temp file whose path the
		// upload step later reads; request code 0 marks the crop result.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(data, "image/*");
		if (photo_or_certificate) {
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					getUploadTempCertifiFile(data));
		} else {
			intent.putExtra(MediaStore.EXTRA_OUTPUT, getUploadTempFile(data));
		}
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", CROP);
		intent.putExtra("outputY", CROP);
		intent.putExtra("scale", true);// 去黑边
		intent.putExtra("scaleUpIfNeeded", true);

		startActivityForResult(intent, 0);
	}

	@SuppressLint("SimpleDateFormat")
	private Uri getCameraTempFile() {// 根据系统时间、前缀、后缀产生一个文件
		Uri cropUri = null;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File savedir = new File(FILE_SAVEPATH);
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
			// The timestamp has 14 digits at one-second resolution, so two calls within the same
			// second get the same file name.
			String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss")
					.format(new Date());
			String cropFileName = "osc_camera_" + timeStamp + ".jpg";
			protraitPath = FILE_SAVEPATH + cropFileName;
			protraitFile = new File(protraitPath);

			cropUri = Uri.fromFile(protraitFile);
			// Sets protraitPath and protraitFile as well as both Uri fields, so a camera shot and
			// its crop start from the same file.
			this.origUri = this.cropUri = cropUri;
		} else {
			UIHelper.ToastMessage(this, "无法保存上传的头像，请检查SD卡是否挂载");
			return null;
		}
		return cropUri;
	}

	@SuppressLint("SimpleDateFormat")
	private Uri getCameraCertifiTempFile() {// 根据系统时间、前缀、后缀产生一个文件
		Uri cerCropUri = null;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File savedir = new File(FILE_SAVEPATH);
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
			String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss")
					.format(new Date());
			String cropFileName = "osc_camera_" + timeStamp + ".jpg";
			certifiPath = FILE_SAVEPATH + cropFileName;
			certifiFile = new File(certifiPath);

			cerCropUri = Uri.fromFile(certifiFile);
			// Same as getCameraTempFile but writes the certificate fields (certifiPath,
			// certifiFile, cerOrigUri, cerCropUri).
			this.cerOrigUri = this.cerCropUri = cerCropUri;
		} else {
			UIHelper.ToastMessage(this, "无法保存上传的头像，请检查SD卡是否挂载");
			return null;
		}
		return cerCropUri;
	}

	@SuppressLint("SimpleDateFormat")
	private Uri getUploadTempFile(Uri uri) {
		Uri cropUri = null;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File savedir = new File(FILE_SAVEPATH);
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
		} else {
			UIHelper.ToastMessage(this, "无法保存上传的头像，请检查SD卡是否挂载");
			return null;
		}

		String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss")
				.format(new Date());
		// A path is read from the Uri directly first, and through the content resolver if that
		// gives nothing. Its extension is reused, falling back to "jpg" when none is found.
		String thePath = ImageUtils.getAbsolutePathFromNoStandardUri(uri);

		// 如果是标准Uri
		if (StringUtil.isEmpty(thePath)) {
			thePath = ImageUtils.getAbsoluteImagePath(this, uri);
		}
		String ext = FileUtil.getFileFormat(thePath);
		ext = StringUtil.isEmpty(ext) ? "jpg" : ext;
		// 照片命名
		String cropFileName = "osc_crop_" + timeStamp + "." + ext;
		// 裁剪头像的绝对路径
		protraitPath = FILE_SAVEPATH + cropFileName;
		// Overwrites protraitPath and protraitFile, so uploadNewPhoto reads the cropped file
		// rather than the camera original.
		protraitFile = new File(protraitPath);

		cropUri = Uri.fromFile(protraitFile);
		this.cropUri = cropUri;

		return this.cropUri;
	}

	@SuppressLint("SimpleDateFormat")
	private Uri getUploadTempCertifiFile(Uri uri) {
		Uri cerCropUri = null;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File savedir = new File(FILE_SAVEPATH);
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
		} else {
			UIHelper.ToastMessage(this, "无法保存上传的头像，请检查SD卡是否挂载");
			return null;
		}

		String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss")
				.format(new Date());
		String thePath = ImageUtils.getAbsolutePathFromNoStandardUri(uri);

		// 如果是标准Uri
		if (StringUtil.isEmpty(thePath)) {
			thePath = ImageUtils.getAbsoluteImagePath(this, uri);
		}
		String ext = FileUtil.getFileFormat(thePath);
		ext = StringUtil.isEmpty(ext) ? "jpg" : ext;
		// 照片命名
		String cropFileName = "osc_crop_" + timeStamp + "." + ext;
		// 裁剪头像的绝对路径
		certifiPath = FILE_SAVEPATH + cropFileName;
		// Overwrites certifiPath and certifiFile, so uploadCertifiCate reads the cropped
		// certificate.
		certifiFile = new File(certifiPath);

		cerCropUri = Uri.fromFile(certifiFile);
		this.cerCropUri = cerCropUri;

		return this.cerCropUri;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored, which ends the flow at that step.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// The camera wrote to the original Uri stored in startActionCamera; it is now cropped.
			case 1:// 拍照获取
				if (photo_or_certificate) {
					startActionCrop(cerOrigUri);
				} else {
					startActionCrop(origUri);// 拷贝图片
				}
				break;
			// The crop output is in place; the flag decides which upload runs.
			case 0:// 图片裁剪
				if (photo_or_certificate) {
					uploadCertifiCate();
				} else {
					uploadNewPhoto();
				}
				break;
			// A picked image is cropped from its content Uri.
			case 2:// 选择发图片
				startActionCrop(data.getData());// 拷贝图片
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 上传证书照片
	 */
	@SuppressLint("HandlerLeak")
	private void uploadCertifiCate() {
		// Runs on the main thread; the loading dialog is closed before the result code is checked.
		final Handler handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				if (loading != null)
					loading.dismiss();
				// 1 with a result means success and 1 without one a refused upload. -1 carries the
				// exception, and -2 means no bitmap could be loaded.
				if (msg.what == 1 && msg.obj != null) {
					UIHelper.ToastMessage(MyProfileActivity.this, "证书更改成功！");
					certificate.setImageBitmap(certifiBitmap);
					try {
						// The temp crop file is deleted only after a successful upload; on failure
						// it stays on storage.
						certifiFile.delete();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (msg.what == 1 || msg.what == -1) {
					UIHelper.ToastMessage(MyProfileActivity.this, "证书更改失败");
				} else if (msg.what == -2) {
					UIHelper.ToastMessage(MyProfileActivity.this, "证书更改失败");
				}
			};
		};
		// 显示一个等待对话框,并开启一个异步任务处理在线程中处理更新
		if (loading != null) {
			loading.setLoadText("正在上传证书···");
			loading.show();
		}
		new Thread() {
			public void run() {
				// The thumbnail is read only if the crop output exists. Without it, the upload
				// ends with -2.
				if (!StringUtil.isEmpty(certifiPath) && certifiFile.exists()) {
					certifiBitmap = ImageUtils.loadImgThumbnail(certifiPath,
							CROP, CROP);
				} else {
					certifiBitmap = null;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// On the -2 path the dialog is also hidden here, before the handler
							// dismisses it.
							loading.setLoadText("图像不存在，上传失败·");
							loading.hide();
						}
					});
				}
				if (certifiBitmap != null) {
					Message msg = new Message();
					try {
						DoctorLicensePhoto savedLicensePhoto;
						ByteArrayOutputStream os = new ByteArrayOutputStream();
						// PNG is lossless, so the quality value 30 has no effect on the bytes.
						certifiBitmap.compress(Bitmap.CompressFormat.PNG, 30, os);
						// With no cached licence record a new one is created; otherwise the cached
						// record's bytes and number are replaced and updated. In both cases the
						// number is numET's text.
						if (doctorLp == null) {
							DoctorLicensePhoto newLicensePhoto = new DoctorLicensePhoto();
							newLicensePhoto.setLicenseNo(numET.getText().toString());
							newLicensePhoto.setPhoto(os.toByteArray());
							savedLicensePhoto = UIHelper.creatLicensePhoto(newLicensePhoto);
						} else {
							doctorLp.setPhoto(os.toByteArray());
							doctorLp.setLicenseNo(numET.getText().toString());
							savedLicensePhoto = UIHelper.uploadLicensePhoto(doctorLp);
						}
						// 1 is sent whenever no exception occurs; a null result from the server
						// leaves obj null, and the handler then shows failure.
						msg.what = 1;
						msg.obj = savedLicensePhoto;

					} catch (Exception e) {
						msg.what = -1;
						msg.obj = e;
					}
					handler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = -2;
					handler.sendMessage(msg);
				}
			}
		}.start();
	}

	/**
	 * 上传头像
	 */
	@SuppressLint("HandlerLeak")
	private void uploadNewPhoto() {
		final Handler handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				if (loading != null)
					loading.dismiss();
				// On success the new thumbnail is shown, the crop file is deleted, and the cached
				// record under "doc_doc" + ID number is replaced by the uploaded DoctorPhoto.
				if (msg.what == 1 && msg.obj != null) {
					UIHelper.ToastMessage(MyProfileActivity.this, "头像更改成功！");
					register_info_photo.setImageBitmap(protraitBitmap);
					try {
						protraitFile.delete();
					} catch (Exception e) {
						e.printStackTrace();
					}
					CacheManager.deleteCache(MyProfileActivity.this,
							"doc_doc" + doctor.getIdCardNo());
					CacheManager.saveObject(MyProfileActivity.this,
							(DoctorPhoto) msg.obj, "doc_doc"
									+ doctor.getIdCardNo());
				} else if (msg.what == 1 || msg.what == -1) {
					UIHelper.ToastMessage(MyProfileActivity.this, "头像更改失败");
				} else if (msg.what == -2) {
					UIHelper.ToastMessage(MyProfileActivity.this, "头像更改失败");
				}
			};
		};
		if (loading != null) {
			loading.setLoadText("正在上传头像···");
			loading.show();
		}
		new Thread() {
			public void run() {
				// 获取头像缩略图
				if (!StringUtil.isEmpty(protraitPath) && protraitFile.exists()) {
					// Loads a CROP × CROP thumbnail from the cropped file; if the file is missing
					// the user is told and -2 follows.
					protraitBitmap = ImageUtils.loadImgThumbnail(protraitPath,
							CROP, CROP);
				} else {
					protraitBitmap = null;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							UIHelper.ToastMessage(MyProfileActivity.this, "头像更改失败");
						}
					});
				}

				if (protraitBitmap != null) {
					Message msg = new Message();
					try {
						ResultPassHelper uploadResult;
						ByteArrayOutputStream os = new ByteArrayOutputStream();
						protraitBitmap.compress(Bitmap.CompressFormat.PNG, 30, os);
						// With no cached record, a new DoctorPhoto is built for this ID number and
						// created on the server; otherwise the existing record gets the new bytes.
						if (doctorPhoto == null) {
							doctorPhoto = new DoctorPhoto();
							doctorPhoto.setIdCardNo(doctor.getIdCardNo());
							doctorPhoto.setPhoto(os.toByteArray());
							uploadResult = UIHelper.creatPhoto(doctorPhoto);
						} else {
							doctorPhoto.setPhoto(os.toByteArray());
							uploadResult = UIHelper.uploadPhoto(doctorPhoto);
						}
						msg.what = 1;
						// 上传头像后更新缓存
						if (uploadResult != null && "success".equals(uploadResult.getName())) {
							msg.obj = doctorPhoto;
						}
						// After the upload, the doctor's chat head photo is fetched again by chat
						// user name and stored locally. This happens whatever the upload result
						// is, and an exception here turns the message into -1.
						List<String> ids = new ArrayList<String>();
						ids.add(doctor.getEasemobUserName());
						List<HeadPhoto> headPhotos = UIHelper.getHeadPhotoByIds(ids);
						DoctorHeadPhotoDao.getIntance().saveHeadPhotos(headPhotos);
					} catch (Exception e) {
						msg.what = -1;
						msg.obj = e;
					}
					handler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = -2;
					handler.sendMessage(msg);
				}
			}
		}.start();
	}

	/**
	 * 返回
	 * 
	 * @param view
	 */
	public void back(View view) {
		finish();
	}

	@Override
	public void onBackPressed() {
		finish();
	};

	/**
	 * 绑定与点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_save:
			// The trimmed certificate number is passed as the licence number; empty text keeps the
			// stored one.
			updateDoctor(numET.getText().toString().trim());
			break;
		case R.id.bottom_menu_camera:
			// The bottom menu is used for the licence photo, so the flag is set before the camera
			// or picker starts.
			photo_or_certificate = true;
			startActionCamera();
			if (popupWindow.isShowing())
				popupWindow.dismiss();
			break;
		case R.id.bottom_menu_imagepick:
			photo_or_certificate = true;
			startImagePick();
			if (popupWindow.isShowing())
				popupWindow.dismiss();
			break;
		case R.id.bottom_menu_cancel:
			if (popupWindow.isShowing())
				popupWindow.dismiss();
			break;
		case R.id.register_username_uniquebtn:
			checkExistUsername();
			break;
		case R.id.register_info_certificate_num:
			LayoutInflater inflater = getLayoutInflater();
			View inputView = inflater.inflate(R.layout.certificate_num,
					(ViewGroup) findViewById(R.id.certificate_num));
			final EditText certificateNumEdit = (EditText) inputView
					.findViewById(R.id.certificate_num_edit);
			if (doctor.getLicenseNo() == null) {
				certificateNumEdit.setHint("请输入证书编号");
			} else {
				certificateNumEdit.setText(String.valueOf(doctor.getLicenseNo()));
			}
			AlertDialog numDialog = new AlertDialog.Builder(
					MyProfileActivity.this).setTitle("请确保证书编号和上传的证书编号一致！")
					.setIcon(android.R.drawable.btn_star).setView(inputView)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Only numET changes here; the doctor gets the new number when the
							// form is saved.
							numET.setText(certificateNumEdit.getText().toString().trim());
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create();
			numDialog.show();
			break;
		default:
			break;
		}
	}

	/**
	 * 检查用户名是否已存在
	 */
	@SuppressLint("HandlerLeak")
	private void checkExistUsername() {
		if (!CommonUtils.isNetWorkConnected(this)) {
			UIToast.showToast(this, "网络不可用", 2);
			return;
		}
		// The username format is checked locally before any network request.
		if(!DataUtil.checkUserAvailable(userName.getText().toString().trim())){
			isWait(namePrompt);
			return;
		}
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 16:// 用户名可以使用
					Toast.makeText(MyProfileActivity.this, "没有被占用，可以使用",Toast.LENGTH_LONG).show();
					break;
				case 17:// 用户名已存在
					Toast.makeText(MyProfileActivity.this, "用户名已存在",Toast.LENGTH_LONG).show();
					break;
				case 18:// 用户名不合法
					Toast.makeText(MyProfileActivity.this, "用户名格式不对请求失败，请重试",
							Toast.LENGTH_LONG).show();
					break;
				case 19:// 请求失败
					Toast.makeText(MyProfileActivity.this, "请求失败，请重试",	Toast.LENGTH_LONG).show();
					break;
				default:
					break;
				}
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Stored for updateDoctor. "useable" gives 16, "exist" gives 17, any other value
				// gives 18, and a null answer gives 19.
				uniqueRPH = UIHelper.checkUserNameExist(userName.getText().toString().trim());
				if (uniqueRPH != null) {
					if ("useable".equals(uniqueRPH.getValue())) {
						handler.sendEmptyMessage(16);
					} else if ("exist".equals(uniqueRPH.getValue())) {
						handler.sendEmptyMessage(17);
					} else {
						handler.sendEmptyMessage(18);
					}
				} else {
					handler.sendEmptyMessage(19);
				}
			}
		}).start();
	}

	@SuppressLint("HandlerLeak")
	private void updateDoctor(final String licenseNo) {
		if (doctor == null) {
			UIToast.showToast(this, "请重新登录", 1);
			return;
		}
		// A doctor with no stored ID card number types one in the (then enabled) ID card field.
		final String idCardNo = TextUtils.isEmpty(doctor.getIdCardNo())
				? idCardET.getText().toString().trim() : doctor.getIdCardNo();
		// Fields set on doctor from here on stay set even if a later check returns early without
		// saving.
		String realName = name.getText().toString().trim();
		if (!CommonUtils.isNetWorkConnected(this)) {
			UIToast.showToast(this, "网络不可用", 2);
		} else if (TextUtils.isEmpty(realName)) {
			UIToast.showToast(this, "姓名为空", 1);
			name.requestFocus();
		} else {
			doctor.setName(realName);
			// A visible uniqueBtn means the username can be changed, so a checked and "useable"
			// result is required before it is copied.
			if (uniqueBtn.getVisibility() == View.VISIBLE) {
				if (uniqueRPH == null) {
					UIToast.showToast(this, "请验证用户名",1);
					return;
				}
				if (!uniqueRPH.getValue().equals("useable")) {
					UIToast.showToast(this, "用户名被占用", 1);
					return;
				}
				doctor.setUsername(userName.getText().toString().trim());
			}
			// title_0 maps to senior, title_1 to associate, and anything else, including no
			// selection, to attending.
			if (title_0btn.isChecked()) {
				doctor.setTitle(DoctorTitle.senior);
			} else if (title_1btn.isChecked()) {
				doctor.setTitle(DoctorTitle.associate);
			} else {
				doctor.setTitle(DoctorTitle.attending);
			}
			// Birthday and gender are derived from the ID number and override what is stored. "男"
			// gives male; any other non-empty string gives female.
			String birthDayStr = StringUtil.getBirthDay(idCardNo);
			if (birthDayStr != null && !"".equals(birthDayStr)) {
				try {
					doctor.setDateOfBirth(formatter.parse(birthDayStr));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			String genderStr = StringUtil.getGender(idCardNo);
			if (genderStr != null && !"".equals(genderStr)) {
				if (genderStr.equals("男")) {
					doctor.setGender(Gender.male);
				} else {
					doctor.setGender(Gender.female);
				}
			}

			// The phone field is disabled by initData, so this normally validates the stored
			// number.
			if (!regexUtil.phone(phoneET.getText().toString().trim())) {
				UIToast.showToast(this, "手机号码无效", 1);
				phoneET.requestFocus();
				return;
			}
			String hospitalStr = hospitalET.getText().toString();
			if (TextUtils.isEmpty(hospitalStr)) {
				UIToast.showToast(this, "工作单位为空", 1);
				hospitalET.requestFocus();
				return;
			}
			doctor.setHospital(hospitalET.getText().toString());
			doctor.setFields(specilET.getText().toString());
			doctor.setDepartment(departmentET.getText().toString());
			// An empty licence number keeps the one already on doctor.
			if (!TextUtils.isEmpty(licenseNo)) {
				doctor.setLicenseNo(licenseNo);
			}
			doctor.setBiography(bioET.getText().toString().trim());
			doctor.setUpdateTime(new Date());
			// 1 means the update failed, 2 carries the saved doctor, which refills the form, 3
			// means the ID card number is taken, and 4 means the phone number is taken.
			final Handler saveHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					switch (msg.what) {
					case 1:
						UIToast.showToast(MyProfileActivity.this, "保存失败",1);
						break;
					case 2:
						UIToast.showToast(MyProfileActivity.this, "保存成功",0);
						Doctor savedDoctor = (Doctor) msg.obj;
						initData(savedDoctor);
						break;
					case 3:
						Toast.makeText(MyProfileActivity.this, "身份证号已存在",Toast.LENGTH_LONG).show();
						break;
					case 4:
						Toast.makeText(MyProfileActivity.this, "您填写的手机号已存在",Toast.LENGTH_LONG).show();
						break;
					default:
						break;
					}
				}
			};
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Uniqueness of the ID card number is checked only when the doctor has none
					// stored; a null answer or any value other than "useable" stops the save.
					if (doctor.getIdCardNo() == null|| "".equals(doctor.getIdCardNo())) {
						ResultPassHelper idCardResult = UIHelper.checkUserIdCardExist(idCardNo);
						if (idCardResult == null || !idCardResult.getValue().equals("useable")) {
							saveHandler.sendEmptyMessage(3);
							return;
						}
					}
					// The phone is checked only when it differs from the stored one, and here the
					// answer's name, not its value, must be "useable".
					if (!doctor.getCellPhone().equals(phoneET.getText().toString().trim())) {
						ResultPassHelper phoneResult = UIHelper.checkPhoneExist(phoneET.getText().toString().trim());
						if (phoneResult == null || !phoneResult.getName().equals("useable")) {
							saveHandler.sendEmptyMessage(4);
							return;
						}
					}
					// The ID number and phone are written only after both checks pass, and then
					// the whole doctor is sent to the server.
					doctor.setIdCardNo(idCardNo);
					doctor.setCellPhone(phoneET.getText().toString().trim());
					final Doctor updatedDoctor = UIHelper.updateDoctor(doctor);
					if (updatedDoctor == null) {
						saveHandler.sendEmptyMessage(1);
					} else {
						Message msg = saveHandler.obtainMessage(2);
						msg.obj = updatedDoctor;
						saveHandler.sendMessage(msg);
					}
				}
			}).start();
		}
	}

}
