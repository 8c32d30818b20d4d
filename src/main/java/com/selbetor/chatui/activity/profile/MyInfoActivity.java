/*
 * This screen shows the logged-in doctor's profile, lets the user change the head photo, the
 * practice licence photo and the editable fields, and saves the changes. All network calls run on
 * short-lived background threads through UIHelper. Each thread reports back by posting a message
 * code to the single handler field, which updates the views, dismisses the loading dialog and
 * writes CacheManager entries keyed by "doc_doc" plus the id card number or "doc_lence" plus the
 * licence number. An image change runs as a fixed chain: popup menu, permission check, camera or
 * gallery, system crop, onActivityResult, then upload, and photo_or_certificate (set when the
 * popup opens) decides which upload runs. Saving validates the form on the UI thread, writes
 * values into the shared doctor object, then checks the phone and updates on a worker thread; on
 * success it re-runs initData with the returned Doctor.
 */
package com.selbetor.chatui.activity.profile;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Gravity;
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
import com.selbetor.chatui.R;
import com.selbetor.chatui.activity.BaseActivity;
import com.selbetor.chatui.db.DoctorHeadPhotoDao;
import com.selbetor.chatui.utils.CacheManager;
import com.selbetor.chatui.utils.CommonUtils;
import com.selbetor.chatui.utils.HXPreferenceUtils;
import com.selbetor.chatui.utils.ImageUtils;
import com.selbetor.chatui.utils.PhotoUtils;
import com.selbetor.chatui.utils.StringUtil;
import com.selbetor.chatui.utils.ToastUtil;
import com.selbetor.chatui.utils.UIHelper;
import com.selbetor.chatui.widget.UIToast;
import com.selbetor.model.domain.enumutil.DoctorTitle;
import com.selbetor.model.domain.enumutil.Gender;
import com.selbetor.model.domain.model.Doctor;
import com.selbetor.model.domain.model.DoctorLicensePhoto;
import com.selbetor.model.domain.model.DoctorPhoto;
import com.selbetor.model.domain.model.HeadPhoto;
import com.selbetor.model.domain.model.ResultPassHelper;
import com.selbetor.model.util.DataUtil;
import com.selbetor.model.util.DateUtils;
import com.selbetor.model.util.IDCardValidator;
import com.selbetor.model.util.RegexUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 个人登记信息界面
 */
public class MyInfoActivity extends BaseActivity implements View.OnClickListener {

    // 请求码
    private static final int CODE_GALLERY_REQUEST = 5000;
    /**
     * Camera, gallery and crop results come back to onActivityResult under these codes, and the
     * two permission codes come back to onRequestPermissionsResult; the switches there only need
     * the five values to differ from each other.
     */
    private static final int CODE_CAMERA_REQUEST = 5001;
    private static final int CODE_RESULT_REQUEST = 5002;
    private static final int CAMERA_PERMISSIONS_REQUEST_CODE = 5003;
    private static final int STORAGE_PERMISSIONS_REQUEST_CODE = 5004;

    // 裁剪图片大小
    private static final int OUTPUT_X = 240;
    /**
     * Passed with OUTPUT_X and an aspect ratio of 1 to 1 into PhotoUtils.cropImageUri, so camera
     * and gallery images both end up as a 240 by 240 square before upload.
     */
    private static final int OUTPUT_Y = 240;

    /**
     * Values of Message.what read by handler, in success and failure pairs; each background task
     * in this class ends by posting one code of its pair.
     */
    private final int GET_PHOTO_IMG_SUCCESS = 10;
    private final int GET_PHOTO_IMG_FAILED = 11;

    private final int GET_CERT_IMG_SUCCESS = 12;
    private final int GET_CERT_IMG_FAILED = 13;

    private final int CHECK_USERNAME_SUCCESS = 14;
    private final int CHECK_USERNAME_FAILED = 15;

    private final int SAVE_DOCTORINFO_SUCCESS = 16;
    private final int SAVE_DOCTORINFO_FAILED = 17;

    /**
     * The upload success codes are posted only after the worker has stored the new bitmap in
     * photoBitmap or certiBitmap, which the handler then shows.
     */
    private final int UPLOAD_PHONTO_IMG_FAILED = 20;
    private final int UPLOAD_PHONTO_IMG_SUCCESS = 21;

    private final int UPLOAD_CERT_IMG_FAILED = 22;
    private final int UPLOAD_CERT_IMG_SUCCESS = 23;

    /**
     * Head photo and licence image views; both are filled by handler after a fetch or an upload,
     * each scaled to a 60 dp square when fetched.
     */
    private ImageView register_info_photo, certificate;

    /**
     * Result of the last username check. It stays null until checkExistUsername's worker finishes,
     * and updateDoctor refuses to save while the check button is visible and this is null or not
     * "useable".
     */
    private ResultPassHelper uniqueRPH;

    /**
     * numET holds the licence number typed through the dialog in onClick; updateDoctor and
     * uploadCertifiCate read the number from here rather than from doctor.
     */
    private TextView age, genderTV, numET, priceET, saveBtn;
    private Button uniqueBtn;
    /**
     * phoneET, hospitalET and userName are disabled by initData, but updateDoctor still validates
     * phoneET and hospitalET before saving.
     */
    private EditText bioET, departmentET, hospitalET, phoneET, specilET, userName;
    private EditText name, idCardET;
    /**
     * The title group is read by updateDoctor; the gender group only reflects the stored gender,
     * because the saved gender comes from the id card.
     */
    private RadioGroup radioGroup, titleGroup;
    private RadioButton maleButton, femaleButton, title_0btn, title_1btn, title_2btn;

    // 拍照图片和裁剪后图片的保存文件
    private File fileUri = new File(Environment.getExternalStorageDirectory().getPath() + "/photo.jpg");
    /**
     * Crop output file, shared by the camera and gallery paths; fileUri receives the raw camera
     * capture. Both use fixed names under the external storage root, so each new capture or crop
     * overwrites the previous one.
     */
    private File fileCropUri = new File(Environment.getExternalStorageDirectory().getPath() + "/crop_photo.jpg");
    /**
     * Capture target for the camera: a file Uri of fileUri below API 24, a FileProvider content
     * Uri from API 24 on; onActivityResult later uses it as the crop input.
     */
    private Uri imageUri;
    /**
     * Written by the upload workers only after the server accepts the image, then shown by the
     * handler's upload success branches.
     */
    private Bitmap photoBitmap, certiBitmap;
    /**
     * Set in openPopuWin before the menu shows and read in onActivityResult once cropping ends, so
     * it must not change between opening the menu and the crop result.
     */
    private boolean photo_or_certificate = false;//false代表头像更改，true代表证书信息更改
    // 裁剪输出图片的Uri
    private Uri cropImageUri;
    // 裁剪后的图片
    private Bitmap cropBitmap;
    // 菜单
    PopupWindow popupWindow;
    // 菜单要用的布局
    private View parent;

    /**
     * Cached or fetched head photo record. Its version is sent with each fetch, and a null value
     * makes uploadNewPhoto create a record instead of updating one.
     */
    DoctorPhoto doctorPhoto;
    /**
     * Licence photo record with the same role as doctorPhoto: its version goes into the fetch, and
     * null means uploadCertifiCate creates instead of updates.
     */
    private DoctorLicensePhoto doctorLp;

    /**
     * Shown through isWait when DataUtil.checkUserAvailable rejects the typed username, before any
     * network request is made.
     */
    private String namePrompt = "用户名错误！\n用户名应该是以字母开头, 由字母，数字, 下划线组成的6到20位";
    RegexUtil regexUtil;

    /**
     * The application's logged-in doctor. updateDoctor edits this object in place before sending
     * it, so edits stay on it even when the save later fails.
     */
    Doctor doctor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_myprofile);
        ((TextView) findViewById(R.id.title_name)).setText("个人信息");
        // May be null when no one is logged in; the form is then left unfilled and the user is
        // asked to log in again.
        this.doctor = AppDoctorApplication.getInstance().getDoctor();
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // initView must run before initData because initData writes into the views that initView
        // looks up.
        initView();
        if (doctor == null) {
            isWait("请您重新登录");
        } else {
            initData(doctor);
        }
    }

    /**
     * 初始化界面
     */
    private void initView() {
        // Builds the bottom menu first so its items and the parent anchor exist before any click
        // can open it.
        initPopuWindow();
        // Used only by updateDoctor to check the phone number format.
        regexUtil = new RegexUtil();
        genderTV = (TextView) findViewById(R.id.register_info_gender_tv);
        uniqueBtn = (Button) findViewById(R.id.register_username_uniquebtn);
        maleButton = (RadioButton) findViewById(R.id.register_info_male);
        femaleButton = (RadioButton) findViewById(R.id.register_info_female);
        name = (EditText) findViewById(R.id.register_info_name);
        userName = (EditText) findViewById(R.id.register_info_user_name);
        idCardET = (EditText) findViewById(R.id.register_info_idcard);
        hospitalET = (EditText) findViewById(R.id.register_info_hospital);
        departmentET = (EditText) findViewById(R.id.register_info_dept);
        priceET = (TextView) findViewById(R.id.register_info_rate);
        bioET = (EditText) findViewById(R.id.register_info_bio);
        age = (TextView) findViewById(R.id.register_info_age);
        phoneET = (EditText) findViewById(R.id.register_info_phone);
        specilET = (EditText) findViewById(R.id.register_info_special);
        numET = (TextView) findViewById(R.id.register_info_certificate_num);
        certificate = (ImageView) findViewById(R.id.register_info_certificate_img);
        register_info_photo = (ImageView) findViewById(R.id.register_info_photo);
        saveBtn = (TextView) findViewById(R.id.title_save);
        radioGroup = (RadioGroup) findViewById(R.id.register_info_gender);
        titleGroup = (RadioGroup) findViewById(R.id.register_info_title);
        title_0btn = (RadioButton) findViewById(R.id.register_info_title_0);
        title_1btn = (RadioButton) findViewById(R.id.register_info_title_1);
        title_2btn = (RadioButton) findViewById(R.id.register_info_title_2);

        saveBtn.setOnClickListener(this);
        numET.setOnClickListener(this);
        // Marks the radio button that matches checkedId; any other id leaves the buttons as they
        // are.
        radioGroup
                .setOnCheckedChangeListener((group, checkedId) -> {
                    if (checkedId == R.id.register_info_male) {
                        maleButton.setChecked(true);
                    } else if (checkedId == R.id.register_info_female) {
                        femaleButton.setChecked(true);
                    }
                });
        // Same pattern for the title buttons, whose checked state updateDoctor turns into a
        // DoctorTitle.
        titleGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.register_info_title_0) {
                title_0btn.setChecked(true);
            } else if (checkedId == R.id.register_info_title_1) {
                title_1btn.setChecked(true);
            } else if (checkedId == R.id.register_info_title_2) {
                title_2btn.setChecked(true);
            }
        });
    }

    /**
     * 获取照片
     */
    private void getDoctorPhoto() {
        // Runs only when the doctor has an id card number, since that number keys both the cache
        // and the server request. The cache read happens on the UI thread so the cached version
        // can go into the request; a null result or one without photo bytes posts the failure
        // code, and the handler then falls back to the cached record.
        if (this.doctor != null && this.doctor.getIdCardNo() != null) {
            this.doctorPhoto = (DoctorPhoto) CacheManager.readObject(this, "doc_doc" + this.doctor.getIdCardNo());
            new Thread(() -> {
                DoctorPhoto fetchedPhoto;
                if (doctorPhoto != null) {
                    // Sends the cached version, or null when nothing is cached, so the server can
                    // decide what to return.
                    fetchedPhoto = UIHelper.getPhotoVersion(doctor.getIdCardNo(), doctorPhoto.getVersion());
                } else {
                    fetchedPhoto = UIHelper.getPhotoVersion(doctor.getIdCardNo(), null);
                }
                Message msg = new Message();
                if (fetchedPhoto != null && fetchedPhoto.getPhoto() != null) {
                    msg.what = GET_PHOTO_IMG_SUCCESS;
                    msg.obj = fetchedPhoto;
                } else {
                    msg.what = GET_PHOTO_IMG_FAILED;
                }
                handler.sendMessage(msg);
            }).start();
        }
    }

    /**
     * 初始化页面显示内容
     */
    private void initData(Doctor doctor) {
        // Called from onCreate and again after a save with the server's Doctor. Most fields come
        // from the argument, but the id card branches and the photo and licence fetches read
        // this.doctor, so after a save the two may be different objects.
        if (doctor == null) {
            return;
        }
        userName.setText(doctor.getUsername());
        userName.setEnabled(false);
        // The real name stays editable only while the doctor is not proved and has no bank account
        // id; otherwise it is greyed and locked.
        if (doctor.isProved() || !TextUtils.isEmpty(doctor.getBankAccountId())) {
            name.setEnabled(false);
            name.setTextColor(getResources().getColor(R.color.gray_pressed));
        } else {
            name.setEnabled(true);
        }
        userName.setTextColor(getResources().getColor(R.color.gray_pressed));
        phoneET.setText(String.valueOf(doctor.getCellPhone()));
        phoneET.setTextColor(getResources().getColor(R.color.gray_pressed));
        phoneET.setEnabled(false);
        hospitalET.setTextColor(getResources().getColor(R.color.gray_pressed));
        hospitalET.setEnabled(false);
        name.setText(doctor.getName());
        hospitalET.setText(doctor.getHospital());
        departmentET.setText(doctor.getDepartment());
        // The consultation fee comes from stored preferences, not from the Doctor, with a currency
        // suffix appended.
        priceET.setText(HXPreferenceUtils.getInstance().getAskDoctorFee() + "元");
        priceET.setTextColor(getResources().getColor(R.color.gray_pressed));
        // Maps title ordinal 0 to the first button, 1 to the second, and any other ordinal to the
        // third; a null title leaves all three as the layout set them.
        if (doctor.getTitle() != null) {
            if (doctor.getTitle().ordinal() == 0) {
                title_0btn.setChecked(true);
            } else if (doctor.getTitle().ordinal() == 1) {
                title_1btn.setChecked(true);
            } else {
                title_2btn.setChecked(true);
            }
        }
        // The licence number is shown only when present; otherwise numET keeps its layout text,
        // which openPopuWin checks before allowing a licence photo.
        if (doctor.getLicenseNo() != null) {
            numET.setText(String.valueOf(doctor.getLicenseNo()));
        }
        bioET.setText(doctor.getBiography());
        if (this.doctor.getIdCardNo() != null) {
            // Shows a masked form of the id card number and locks the field.
            String maskedIdCardNo = StringUtil.inVisiable(doctor.getIdCardNo());
            idCardET.setText(maskedIdCardNo);
            idCardET.setTextColor(getResources().getColor(R.color.gray_pressed));
            idCardET.setEnabled(false);
            // A valid id card supplies the birthday through StringUtil.getBirthDay; an invalid one
            // falls back to the stored date of birth formatted as yyyy-MM-dd, and if that is null
            // too the field stays empty.
            if (!IDCardValidator.isValidateIDCard(doctor.getIdCardNo())) {
                if (doctor.getDateOfBirth() != null) {
                    age.setText(DateFormat.format("yyyy-MM-dd", doctor.getDateOfBirth()));
                }
            } else {
                age.setText(StringUtil.getBirthDay(doctor.getIdCardNo()));
            }
        }
        age.setTextColor(getResources().getColor(R.color.gray_pressed));
        specilET.setText(doctor.getFields());
        if (this.doctor.getIdCardNo() != null) {
            // When the id card yields a gender, it is shown as fixed text and the radio group is
            // hidden; otherwise setGenderTV shows the stored gender in the radio group.
            String gender = StringUtil.getGender(this.doctor.getIdCardNo());
            if (gender != null) {
                genderTV.setText(gender);
                radioGroup.setVisibility(View.GONE);
                genderTV.setVisibility(View.VISIBLE);
                genderTV.setTextColor(getResources().getColor(R.color.gray_pressed));
            } else {
                setGenderTV(doctor);
            }
        } else {
            setGenderTV(doctor);
        }

        // 显示网络照片或证书
        if (CommonUtils.isNetWorkConnected(this)) {
            getDoctorPhoto();
            if (this.doctor.getLicenseNo() != null
                    && !"".equals(this.doctor.getLicenseNo())) {
                getLicensePhoto();
            } else {
                certificate.setImageResource(R.drawable.roominfo_add_btn);
            }
        }
    }

    /**
     * A null gender changes nothing. Any value whose ordinal differs from male checks the female
     * button, and the radio group is made visible in place of the text.
     */
    private void setGenderTV(Doctor doctor) {
        if (doctor.getGender() != null) {
            if (doctor.getGender().ordinal() == Gender.male.ordinal()) {
                maleButton.setChecked(true);
            } else {
                femaleButton.setChecked(true);
            }
            radioGroup.setVisibility(View.VISIBLE);
            genderTV.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化popuWindow
     */
    @SuppressLint("InflateParams")
    private void initPopuWindow() {
        // The menu is inflated once and reused; its camera, cancel and gallery items all route
        // into this class's onClick.
        View view = getLayoutInflater().inflate(R.layout.bottom_menu, null);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.animation);
        TextView bottom_menu_camera = (TextView) view
                .findViewById(R.id.bottom_menu_camera);
        TextView bottom_menu_cancel = (TextView) view
                .findViewById(R.id.bottom_menu_cancel);
        TextView bottom_menu_imagepick = (TextView) view
                .findViewById(R.id.bottom_menu_imagepick);
        bottom_menu_camera.setOnClickListener(this);
        bottom_menu_cancel.setOnClickListener(this);
        bottom_menu_imagepick.setOnClickListener(this);
        // Anchor view for showAtLocation when the menu opens at the bottom of the screen.
        parent = findViewById(R.id.register_info_main);
    }

    /**
     * 显示popuWindow
     */
    public void openPopuWin(View view) {
        // Both branches need a network connection. Each sets photo_or_certificate before showing
        // the menu, which later steers the crop result to the right upload.
        if (view.getId() == R.id.register_info_photo) {
            if (!CommonUtils.isNetWorkConnected(this)) {
                UIToast.showToast(this, "网络不可用", 2);
                return;
            }
            photo_or_certificate = false;
            popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        }
        if (view.getId() == R.id.register_info_certificate_img) {
            if (!CommonUtils.isNetWorkConnected(this)) {
                UIToast.showToast(this, "网络不可用", 2);
                return;
            }
            // A licence photo can be chosen only after a licence number has been entered, because
            // uploadCertifiCate stores the photo under the text of numET.
            if (TextUtils.isEmpty(numET.getText().toString().trim())) {
                Toast.makeText(this, "请先输入执业证书的编号！", Toast.LENGTH_SHORT).show();
                return;
            }
            photo_or_certificate = true;
            popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * 获取执业证书
     */
    @SuppressLint("HandlerLeak")
    private void getLicensePhoto() {
        // Called from initData only when the licence number is non-empty. It follows the same
        // pattern as getDoctorPhoto: a synchronous cache read, then a version-aware fetch on a
        // worker thread, with the cache key built from the licence number.
        doctorLp = (DoctorLicensePhoto) CacheManager.readObject(this, "doc_lence" + doctor.getLicenseNo());
        new Thread(() -> {
            DoctorLicensePhoto fetchedLicensePhoto;
            if (doctorLp != null) {
                fetchedLicensePhoto = UIHelper.getLicensePhotoVersion(doctor.getLicenseNo(),
                        doctorLp.getVersion());
            } else {
                fetchedLicensePhoto = UIHelper.getLicensePhotoVersion(doctor.getLicenseNo(), null);
            }
            Message msg = new Message();
            if (fetchedLicensePhoto != null && fetchedLicensePhoto.getPhoto() != null) {
                msg.what = GET_CERT_IMG_SUCCESS;
                msg.obj = fetchedLicensePhoto;
            } else {
                msg.what = GET_CERT_IMG_FAILED;
            }
            handler.sendMessage(msg);
        }).start();
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 获取头像成功
                case GET_PHOTO_IMG_SUCCESS:
                    // Replaces the record with the fetched one, decodes its bytes, scales them to
                    // a 60 dp square and saves the record under the key getDoctorPhoto reads, so
                    // the next visit sends this version.
                    doctorPhoto = (DoctorPhoto) msg.obj;
                    // 显示头像并写入缓存
                    Bitmap headBitmap = BitmapFactory.decodeByteArray(
                            doctorPhoto.getPhoto(), 0, doctorPhoto.getPhoto().length);
                    register_info_photo.setImageBitmap(ImageUtils.zoomBitmap(headBitmap,
                            CommonUtils.dpToPixel(60f), CommonUtils.dpToPixel(60f)));
                    CacheManager.saveObject(MyInfoActivity.this,
                            doctorPhoto, "doc_doc" + doctor.getIdCardNo());
                    break;
                // 获取头像失败(默认)
                case GET_PHOTO_IMG_FAILED:
                    // doctorPhoto here is whatever getDoctorPhoto read from the cache; if nothing
                    // was cached the layout image stays.
                    if (doctorPhoto != null && doctorPhoto.getPhoto() != null) {
                        Bitmap cachedHeadBitmap = BitmapFactory.decodeByteArray(
                                doctorPhoto.getPhoto(), 0,
                                doctorPhoto.getPhoto().length);
                        register_info_photo.setImageBitmap(ImageUtils.zoomBitmap(cachedHeadBitmap,
                                CommonUtils.dpToPixel(60f), CommonUtils.dpToPixel(60f)));
                    }
                    break;
                // 获取证书成功
                case GET_CERT_IMG_SUCCESS:
                    // Same as the head photo: show the fetched licence image and cache it under
                    // "doc_lence" plus the licence number.
                    doctorLp = (DoctorLicensePhoto) msg.obj;
                    Bitmap certBitmap = BitmapFactory.decodeByteArray(
                            doctorLp.getPhoto(), 0, doctorLp.getPhoto().length);
                    certificate.setImageBitmap(ImageUtils.zoomBitmap(certBitmap,
                            CommonUtils.dpToPixel(60f), CommonUtils.dpToPixel(60f)));
                    CacheManager.saveObject(MyInfoActivity.this, doctorLp,
                            "doc_lence" + doctor.getLicenseNo());
                    break;
                // 获取证书失败(默认)
                case GET_CERT_IMG_FAILED:
                    if (doctorLp != null && doctorLp.getPhoto() != null) {
                        Bitmap cachedCertBitmap = BitmapFactory.decodeByteArray(
                                doctorLp.getPhoto(), 0, doctorLp.getPhoto().length);
                        certificate.setImageBitmap(ImageUtils.zoomBitmap(cachedCertBitmap,
                                CommonUtils.dpToPixel(60f), CommonUtils.dpToPixel(60f)));
                    }
                    break;
                case UPLOAD_PHONTO_IMG_SUCCESS:
                    // These branches return before touching the dialog or views when the activity
                    // is finishing, because the upload may end after the user has left.
                    if (isFinishing()) {
                        return;
                    }
                    loaDialog.dismiss();
                    // photoBitmap holds the cropped image stored by uploadNewPhoto's worker, shown
                    // unscaled.
                    register_info_photo.setImageBitmap(photoBitmap);
                    ToastUtil.showShort(MyInfoActivity.this, "头像更改成功");
                    break;
                case UPLOAD_PHONTO_IMG_FAILED:
                    if (isFinishing()) {
                        return;
                    }
                    loaDialog.dismiss();
                    ToastUtil.showShort(MyInfoActivity.this, "头像更改失败");
                    break;
                case UPLOAD_CERT_IMG_SUCCESS:
                    if (isFinishing()) {
                        return;
                    }
                    loaDialog.dismiss();
                    ToastUtil.showShort(MyInfoActivity.this, "证书更改成功");
                    certificate.setImageBitmap(certiBitmap);
                    break;
                case UPLOAD_CERT_IMG_FAILED:
                    if (isFinishing()) {
                        return;
                    }
                    loaDialog.dismiss();
                    ToastUtil.showShort(MyInfoActivity.this, "证书更改失败");
                    break;
                // 校验用户名
                case CHECK_USERNAME_SUCCESS:
                    ToastUtil.showShort(MyInfoActivity.this, "没有被占用，可以使用");
                    break;
                case CHECK_USERNAME_FAILED:
                    String checkStr = (String) msg.obj;
                    ToastUtil.showShort(MyInfoActivity.this, checkStr);
                    break;
                // 保存成功
                case SAVE_DOCTORINFO_SUCCESS:
                    if (isFinishing()) {
                        return;
                    }
                    loaDialog.dismiss();
                    ToastUtil.showShort(MyInfoActivity.this, "保存成功");
                    // Refills the form from the server's Doctor, which also fetches the photos
                    // again when online.
                    Doctor savedDoctor = (Doctor) msg.obj;
                    initData(savedDoctor);
                    break;
                case SAVE_DOCTORINFO_FAILED:
                    if (isFinishing()) {
                        return;
                    }
                    loaDialog.dismiss();
                    String saveStr = (String) msg.obj;
                    ToastUtil.showShort(MyInfoActivity.this, saveStr);
                    break;
            }
        }
    };

    /**
     * 返回键
     */
    public void back(View v) {
        // The back control and the system back key both just close the screen, with no
        // unsaved-change check.
        finish();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View v) {
        // Each menu item dismisses the popup first, then starts the permission check, whose
        // continuation may come back through onRequestPermissionsResult.
        switch (v.getId()) {
            case R.id.bottom_menu_camera:// 开启相机
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                autoObtainCameraPermission();
                break;
            case R.id.bottom_menu_cancel:// 取消
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                break;
            case R.id.bottom_menu_imagepick:// 图片选择
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                autoObtainStoragePermission();
                break;
            case R.id.title_save:// 保存
                // The licence number saved is the trimmed text of numET, so a number typed in the
                // dialog but never saved only lives in that view.
                String certificateNum = numET.getText().toString().trim();
                updateDoctor(certificateNum);
                break;
            case R.id.register_username_uniquebtn:// 校验用户名唯一性
                checkExistUsername();
                break;
            case R.id.register_info_certificate_num:// 证书编号
                // Opens a dialog prefilled with the stored licence number, or a hint when there is
                // none; confirming only copies the trimmed input into numET, and doctor changes
                // only when the form is saved.
                View inputView = getLayoutInflater().inflate(R.layout.certificate_num, (ViewGroup) findViewById(R.id.certificate_num));
                final EditText certificateNumEdit = (EditText) inputView
                        .findViewById(R.id.certificate_num_edit);
                if (this.doctor.getLicenseNo() == null) {
                    certificateNumEdit.setHint("请输入证书编号");
                } else {
                    certificateNumEdit.setText(String.valueOf(this.doctor.getLicenseNo()));
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("请确保证书编号和上传的证书编号一致！")
                        .setIcon(android.R.drawable.btn_star).setView(inputView)
                        .setPositiveButton("确定", (dialog, which) -> numET.setText(certificateNumEdit.getText().toString().trim()))
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
                break;
            default:
                break;
        }
    }

    /**
     * 申请读取内存卡权限
     */
    private void autoObtainStoragePermission() {
        // Without read permission it asks for it, and the gallery opens later from
        // onRequestPermissionsResult when the first grant result is positive.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            //申请读取内存卡权限
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE}, STORAGE_PERMISSIONS_REQUEST_CODE);
        } else {
            PhotoUtils.openPic(this, CODE_GALLERY_REQUEST);
        }
    }

    /**
     * True only when external storage is mounted, which the camera and gallery paths need because
     * fileUri and fileCropUri live there.
     */
    public static boolean hasSdcard() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    /**
     * 自动获取相机权限
     */
    private void autoObtainCameraPermission() {
        // The camera path needs both camera and storage read permission. If the camera was denied
        // before, a toast says so before asking again for both.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                ToastUtil.showShort(this, "您已经拒绝过一次");
            }
            //申请打开相机权限
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, CAMERA_PERMISSIONS_REQUEST_CODE);
        } else {
            if (hasSdcard()) {
                // The camera writes into fileUri. From API 24 on, the file is shared through the
                // app's FileProvider authority as a content Uri instead of a file Uri.
                imageUri = Uri.fromFile(fileUri);
                // 通过FileProvider创建一个content类型的Uri
                if (Build.VERSION.SDK_INT >= 24) {
                    imageUri = FileProvider.getUriForFile(MyInfoActivity.this, "com.selbetor.chatui.doctor.provider", fileUri);
                }
                PhotoUtils.takePicture(MyInfoActivity.this, imageUri, CODE_CAMERA_REQUEST);
            } else {
                ToastUtil.showShort(this, "设备没有SD卡！");
            }
        }
    }

    /**
     * 请求权限回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // The camera branch repeats the start-camera steps after a grant but looks only at the
        // first result, which is the camera permission. An empty result array, as when the request
        // is interrupted, counts as a denial.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case CAMERA_PERMISSIONS_REQUEST_CODE:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (hasSdcard()) {
                        imageUri = Uri.fromFile(fileUri);
                        // 通过FileProvider创建一个content类型的Uri
                        if (Build.VERSION.SDK_INT >= 24) {
                            imageUri = FileProvider.getUriForFile(MyInfoActivity.this, "com.selbetor.chatui.doctor.provider", fileUri);
                        }
                        PhotoUtils.takePicture(MyInfoActivity.this, imageUri, CODE_CAMERA_REQUEST);
                    } else {
                        ToastUtil.showShort(this, "设备没有SD卡！");
                    }
                } else {
                    ToastUtil.showShort(this, "请允许打开相机！！");
                }
                break;
            case STORAGE_PERMISSIONS_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    PhotoUtils.openPic(this, CODE_GALLERY_REQUEST);
                } else {
                    ToastUtil.showShort(this, "请允许打操作SDCard！！");
                }
                break;
            default:
                break;
        }
    }

    /**
     * 结果回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed result is ignored, leaving photo_or_certificate and the stored
        // Uris as they were.
        if (resultCode != RESULT_OK) return;
        switch (requestCode) {
            case CODE_GALLERY_REQUEST:
                // The picked content Uri is turned into a file path; from API 24 on that path is
                // wrapped back into a FileProvider Uri for the crop input, while the crop output
                // is always a file Uri of fileCropUri.
                if (hasSdcard()) {
                    cropImageUri = Uri.fromFile(fileCropUri);
                    Uri pickedUri = Uri.parse(PhotoUtils.getPath(MyInfoActivity.this,
                            data.getData()));
                    PhotoUtils
                            .cropImageUri(
                                    this,
                                    Build.VERSION.SDK_INT >= 24 ? FileProvider.getUriForFile(this,
                                            "com.selbetor.chatui.doctor.provider", new File(pickedUri.getPath())) : pickedUri,
                                    cropImageUri, 1, 1, OUTPUT_X, OUTPUT_Y, CODE_RESULT_REQUEST);
                } else {
                    ToastUtil.showShort(MyInfoActivity.this, "设备没有SD卡！");
                }
                break;
            case CODE_CAMERA_REQUEST:
                // The crop input is the imageUri chosen when the camera started, so this path
                // relies on that field still holding the capture target.
                cropImageUri = Uri.fromFile(fileCropUri);
                PhotoUtils.cropImageUri(this, imageUri, cropImageUri, 1, 1,
                        OUTPUT_X, OUTPUT_Y, CODE_RESULT_REQUEST);
                break;
            case CODE_RESULT_REQUEST:
                // Reads the cropped image from cropImageUri. A null bitmap gives a toast and no
                // upload; otherwise photo_or_certificate picks which upload runs.
                cropBitmap = PhotoUtils.getBitmapFromUri(cropImageUri, this);
                if (cropBitmap != null) {
                    if (photo_or_certificate) {
                        uploadCertifiCate();
                    } else {
                        uploadNewPhoto();
                    }
                } else {
                    ToastUtil.showShort(MyInfoActivity.this, "没有获取到图片");
                }
                break;
            default:
                break;
        }
    }

    /**
     * 上传更改后的证书
     */
    @SuppressLint("HandlerLeak")
    private void uploadCertifiCate() {
        // The loading dialog is shown on the UI thread before the worker starts, and the handler's
        // upload branches dismiss it. Compression uses PNG, which is lossless, so the quality
        // value of 50 has no effect.
        loaDialog.setLoadText("正在上传证书···");
        loaDialog.show();
        new Thread(() -> {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            cropBitmap.compress(Bitmap.CompressFormat.PNG, 50, baos);
            DoctorLicensePhoto savedLicensePhoto;
            // With no licence record yet a new one is created from the numET text; otherwise the
            // existing record gets the new bytes and the current number and is updated.
            if (doctorLp == null) {
                DoctorLicensePhoto newLicensePhoto = new DoctorLicensePhoto();
                newLicensePhoto.setLicenseNo(numET.getText().toString());
                newLicensePhoto.setPhoto(baos.toByteArray());
                savedLicensePhoto = UIHelper.creatLicensePhoto(newLicensePhoto);
            } else {
                doctorLp.setPhoto(baos.toByteArray());
                doctorLp.setLicenseNo(numET.getText().toString());
                savedLicensePhoto = UIHelper.uploadLicensePhoto(doctorLp);
            }
            if (savedLicensePhoto == null) {
                handler.sendEmptyMessage(UPLOAD_CERT_IMG_FAILED);
            } else {
                // Only a non-null server reply replaces doctorLp and sets certiBitmap. This path
                // does not write the licence cache; it is refreshed the next time a fetch
                // succeeds.
                doctorLp = savedLicensePhoto;
                certiBitmap = cropBitmap;
                handler.sendEmptyMessage(UPLOAD_CERT_IMG_SUCCESS);
            }
        }).start();
    }

    /**
     * 上传更改过的头像
     */
    @SuppressLint("HandlerLeak")
    private void uploadNewPhoto() {
        // Same flow as uploadCertifiCate for the head photo, except that success is judged by the
        // reply's name being "success" rather than by a non-null record.
        loaDialog.setLoadText("正在上传头像···");
        loaDialog.show();
        new Thread(() -> {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            cropBitmap.compress(Bitmap.CompressFormat.PNG, 50, baos);
            ResultPassHelper uploadResult;
            // A missing doctorPhoto is created here and keeps its id card number, so later uploads
            // from this screen go through the update path.
            if (doctorPhoto == null) {
                doctorPhoto = new DoctorPhoto();
                doctorPhoto.setIdCardNo(doctor.getIdCardNo());
                doctorPhoto.setPhoto(baos.toByteArray());
                uploadResult = UIHelper.creatPhoto(doctorPhoto);
            } else {
                doctorPhoto.setPhoto(baos.toByteArray());
                uploadResult = UIHelper.uploadPhoto(doctorPhoto);
            }
            if (uploadResult == null || !"success".equals(uploadResult.getName())) {
                handler.sendEmptyMessage(UPLOAD_PHONTO_IMG_FAILED);
            } else {
                // After a successful upload, the head photo for the doctor's Easemob user name is
                // fetched again into the local head photo store. The cache entry is then deleted
                // and rewritten with the new record.
                List<String> doctorNames = new ArrayList<>();
                doctorNames.add(doctor.getEasemobUserName());
                List<HeadPhoto> headPhotos = UIHelper.getHeadPhotoByIds(doctorNames);
                DoctorHeadPhotoDao.getIntance().saveHeadPhotos(headPhotos);
                CacheManager.deleteCache(MyInfoActivity.this, "doc_doc" + doctor.getIdCardNo());
                CacheManager.saveObject(MyInfoActivity.this, doctorPhoto,
                        "doc_doc" + doctor.getIdCardNo());
                photoBitmap = cropBitmap;
                handler.sendEmptyMessage(UPLOAD_PHONTO_IMG_SUCCESS);
            }
        }).start();
    }

    /**
     * 校验用户名
     */
    @SuppressLint("HandlerLeak")
    private void checkExistUsername() {
        // Checks connectivity and the local username format before any request; either failure
        // ends here without touching uniqueRPH.
        if (!CommonUtils.isNetWorkConnected(this)) {
            UIToast.showToast(this, "网络不可用", 2);
            return;
        }
        if (!DataUtil.checkUserAvailable(userName.getText().toString().trim())) {
            isWait(namePrompt);
            return;
        }
        new Thread(() -> {
            // The reply is stored in uniqueRPH before it is judged, so updateDoctor sees the
            // latest answer. "useable" posts success, "exist" posts the taken message, and any
            // other value or a null reply posts a retry message.
            uniqueRPH = UIHelper.checkUserNameExist(userName.getText().toString().trim());
            if (uniqueRPH != null) {
                if ("useable".equals(uniqueRPH.getValue())) {
                    handler.sendEmptyMessage(CHECK_USERNAME_SUCCESS);
                } else if ("exist".equals(uniqueRPH.getValue())) {
                    Message msg = handler.obtainMessage(CHECK_USERNAME_FAILED);
                    msg.obj = "用户名已存在";
                    handler.sendMessage(msg);
                } else {
                    Message msg = handler.obtainMessage(CHECK_USERNAME_FAILED);
                    msg.obj = "用户名格式不对请求失败，请重试";
                    handler.sendMessage(msg);
                }
            } else {
                Message msg = handler.obtainMessage(CHECK_USERNAME_FAILED);
                msg.obj = "请求失败，请重试";
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * 保存用户更改信息
     */
    @SuppressLint("HandlerLeak")
    private void updateDoctor(String certificateNum) {
        // Checks run in order: login, connectivity, real name, username check, phone format, then
        // hospital. The name, title, birth date and gender are written into doctor before the
        // later checks, so a later failure leaves them set on the shared object.
        if (doctor == null) {
            UIToast.showToast(this, "请重新登录", 1);
            return;
        }
        final String idCardNo = doctor.getIdCardNo();
        final String realName = name.getText().toString().trim();
        if (!CommonUtils.isNetWorkConnected(this)) {
            UIToast.showToast(this, "网络不可用", 2);
            return;
        }
        if (TextUtils.isEmpty(realName)) {
            UIToast.showToast(this, "姓名为空", 1);
            name.requestFocus();
            return;
        }
        doctor.setName(realName);
        // 校验用户名的唯一性
        if (uniqueBtn.getVisibility() == View.VISIBLE) {
            if (uniqueRPH == null) {
                UIToast.showToast(this, "请验证用户名", 1);
                return;
            }
            if (!uniqueRPH.getValue().equals("useable")) {
                UIToast.showToast(this, "用户名被占用", 1);
                return;
            }
            doctor.setUsername(userName.getText().toString().trim());
        }
        // 设置职称
        if (title_0btn.isChecked()) {
            doctor.setTitle(DoctorTitle.senior);
        } else if (title_1btn.isChecked()) {
            doctor.setTitle(DoctorTitle.associate);
        } else {
            doctor.setTitle(DoctorTitle.attending);
        }
        // 医生出生日期
        String birthTime = StringUtil.getBirthDay(idCardNo);
        if (birthTime != null && !"".equals(birthTime)) {
            try {
                Date date = DateUtils.sdf_yyyy_MM_dd.parse(birthTime);
                doctor.setDateOfBirth(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // 性别
        String gender = StringUtil.getGender(idCardNo);
        if (gender != null && !"".equals(gender)) {
            // Any non-empty gender string other than the male value is saved as female.
            if (gender.equals("男")) {
                doctor.setGender(Gender.male);
            } else {
                doctor.setGender(Gender.female);
            }
        }
        // 校验手机号码
        if (!regexUtil.phone(phoneET.getText().toString().trim())) {
            UIToast.showToast(this, "手机号码无效", 1);
            phoneET.requestFocus();
            return;
        }
        if (!TextUtils.isEmpty(hospitalET.getText().toString())) {
            doctor.setHospital(hospitalET.getText().toString());
        } else {
            UIToast.showToast(this, "工作单位为空", 1);
            hospitalET.requestFocus();
            return;
        }
        doctor.setFields(specilET.getText().toString());
        // 科室
        doctor.setDepartment(departmentET.getText().toString());
        // 执业证书号
        if (!TextUtils.isEmpty(certificateNum)) {
            doctor.setLicenseNo(certificateNum);
        }
        doctor.setBiography(bioET.getText().toString().trim());
        doctor.setUpdateTime(new Date());
        loaDialog.setLoadText("正在保存，请稍候...");
        loaDialog.show();
        new Thread(() -> {
            // The phone is checked remotely only when it differs from the stored one; a null reply
            // or a name other than "useable" posts a failure and stops before the update.
            if (!doctor.getCellPhone().equals(phoneET.getText().toString().trim())) {
                ResultPassHelper phoneRph = UIHelper.checkPhoneExist(phoneET.getText().toString().trim());
                if (phoneRph == null || !phoneRph.getName().equals("useable")) {
                    Message msg = handler.obtainMessage(SAVE_DOCTORINFO_FAILED);
                    msg.obj = "您填写的手机号已存在";
                    handler.sendMessage(msg);
                    return;
                }
            }
            // Restores the id card number captured before the thread started and copies the
            // trimmed phone in, then sends the whole object; a null reply posts the generic
            // failure and any other reply is handed to the handler.
            doctor.setIdCardNo(idCardNo);
            doctor.setCellPhone(phoneET.getText().toString().trim());
            Doctor doctorResult = UIHelper.updateDoctor(doctor);
            if (doctorResult == null) {
                Message msg = handler.obtainMessage(SAVE_DOCTORINFO_FAILED);
                msg.obj = "保存失败";
                handler.sendMessage(msg);
            } else {
                Message msg = handler.obtainMessage(SAVE_DOCTORINFO_SUCCESS);
                msg.obj = doctorResult;
                handler.sendMessage(msg);
            }
        }).start();
    }
}
