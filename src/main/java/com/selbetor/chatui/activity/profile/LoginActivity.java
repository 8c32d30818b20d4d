/*
 * Drives doctor sign-in. It restores remembered credentials, asks for location and storage
 * permissions, then either logs in at once or checks for a newer app version. A login runs as a
 * chain: GetTokenTask fetches a token, LoginSelbeTorServer loads the doctor and syncs local data
 * in the background, the chat client logs in, and emCallBack opens MainActivity. The username and
 * password fields are snapshotted by directLogin and shared with both background tasks. The update
 * path goes from the version check, through the handler, to a forced update dialog and a download,
 * and comes back through the installApk callback to install the APK.
 */
package com.selbetor.chatui.activity.profile;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.selbetor.chatui.AppDoctorApplication;
import com.selbetor.chatui.R;
import com.selbetor.chatui.activity.BaseActivity;
import com.selbetor.chatui.activity.MainActivity;
import com.selbetor.chatui.db.DbOpenHelper;
import com.selbetor.chatui.db.DoctorGroupDao;
import com.selbetor.chatui.db.DoctorHeadPhotoDao;
import com.selbetor.chatui.db.OrderDao;
import com.selbetor.chatui.observer.AppInstallResult;
import com.selbetor.chatui.utils.CacheManager;
import com.selbetor.chatui.utils.CommonUtils;
import com.selbetor.chatui.utils.HXPreferenceUtils;
import com.selbetor.chatui.utils.ToastUtil;
import com.selbetor.chatui.utils.UIHelper;
import com.selbetor.chatui.utils.UpdateInfoService;
import com.selbetor.chatui.widget.UIToast;
import com.selbetor.easeui.EaseUI;
import com.selbetor.model.domain.enumutil.CompanySettingConstant;
import com.selbetor.model.domain.model.AppVersion;
import com.selbetor.model.domain.model.AuthToken;
import com.selbetor.model.domain.model.CompanySetting;
import com.selbetor.model.domain.model.Doctor;
import com.selbetor.model.domain.model.DoctorGroupMember;
import com.selbetor.model.domain.model.HeadPhoto;
import com.selbetor.model.domain.model.Order;
import com.selbetor.model.interfaces.inter_doctor.SelbeTorDoctor;
import com.selbetor.model.interfaces.inter_other.SelbeTorCompanySet;
import com.selbetor.model.interfaces.inter_register.OrderList;
import com.selbetor.model.util.DataUtil;
import com.selbetor.model.util.NetWorkService;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * 登录页面
 */
public class LoginActivity extends BaseActivity implements AppInstallResult {
    /**
     * Request code for the combined permission request; only results carrying this code are
     * handled in onRequestPermissionsResult.
     */
    private final int REQUEST_PERMISSION_RESULT = 100;
    private EditText usernameEditText;
    private EditText passwordEditText;
    private AppVersion appVersion = null;
    /**
     * Message code the background version-check thread uses to hand the AppVersion it found to the
     * handler.
     */
    private final int UPDATA_VERSION = 102;
    /**
     * Request code for RegisterActivity; onActivityResult uses it to refill the username after
     * registration.
     */
    private final int REGISTER_RESULT = 108;
    private UpdateInfoService updateInfoService;
    private ProgressDialog progressDialog;
    /**
     * Set by installApk right before installApkMethed reads it, so it holds the most recently
     * downloaded APK path.
     */
    private String apkInstallPath;
    /**
     * Read once in onCreate; setMyONline and getServiceFee build their API clients against this
     * host.
     */
    private String serverUrl;
    /**
     * Written on the UI thread by directLogin and read by GetTokenTask and LoginSelbeTorServer in
     * the background, so edits made to the fields during a login do not change the credentials in
     * use.
     */
    private String username;
    private String password;


    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, which
     * is the main thread, so showUpdateDialog runs on the UI thread even though the version check
     * posts from a worker thread.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == UPDATA_VERSION) {
                appVersion = (AppVersion) msg.obj;
                showUpdateDialog(appVersion);
            }
        }

    };


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        serverUrl = HXPreferenceUtils.getInstance().getServerHost();
        this.updateInfoService = new UpdateInfoService(this, this);
        this.usernameEditText = ((EditText) findViewById(R.id.username));
        this.passwordEditText = ((EditText) findViewById(R.id.password));
        // The remember flag controls prefilling here and, in LoginSelbeTorServer, whether the
        // password is saved.
        boolean passwordRemembered = HXPreferenceUtils.getInstance().isPasswordRemembered();
        if (passwordRemembered) {
            boolean idCardLogin = HXPreferenceUtils.getInstance().getSettingLoginType();
            // A stored login type of true means the user last signed in with an ID card number;
            // LoginSelbeTorServer sets it to true when checkClientIdType returns 2 and to false
            // when it returns 1.
            if (idCardLogin) {
                this.usernameEditText.setText(HXPreferenceUtils.getInstance().getUserIdCardNo());
            } else {
                this.usernameEditText.setText(HXPreferenceUtils.getInstance().getUserName());
            }
            this.passwordEditText.setText(HXPreferenceUtils.getInstance().getPassword());
        }
        // The listener is added after prefilling, so the restored password is not wiped; any later
        // username change, including the setText in onActivityResult, clears the password field.
        this.usernameEditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                LoginActivity.this.passwordEditText.setText(null);
            }
        });
        CheckBox rememberCheckBox = (CheckBox) findViewById(R.id.checkBox_remember_password);
        rememberCheckBox.setChecked(passwordRemembered);
        // The flag is written to preferences as soon as the box is toggled, not when login
        // succeeds.
        rememberCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> HXPreferenceUtils.getInstance().setPasswordRemembered(isChecked));

        // On API 23 and later, if any of the three permissions is missing, all three are requested
        // and nextLogin is deferred to onRequestPermissionsResult; older versions grant them at
        // install time, so nextLogin runs directly.
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                //申请权限
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMISSION_RESULT);
            } else {
                //有权限，做业务处理
                nextLogin();
            }
        } else {
            nextLogin();
        }


    }

    private void nextLogin() {
        // With both fields filled (for example, remembered credentials), login is attempted and
        // the version check is skipped; with either field empty, only the version check runs.
        if (!TextUtils.isEmpty(this.usernameEditText.getText().toString().trim())
                && !TextUtils.isEmpty(this.passwordEditText.getText().toString().trim())) {
            // The extra defaults to true, so only an explicit false suppresses the automatic
            // login; in that case the method returns without logging in or checking the version.
            if (getIntent().getBooleanExtra("auto_login", true)) {
                // Resets the chat notifier and clears the launcher badge before logging in;
                // exceptions from the badge library are printed and do not stop the login.
                EaseUI.getInstance().getNotifier().reset();
                try {
                    ShortcutBadger.removeCount(this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                directLogin();
            }
            return;
        } else {
            // The version check runs off the main thread; a null result means there is nothing to
            // offer, and no dialog is shown.
            new Thread(() -> {
                AppVersion latestVersion = UIHelper.checkVersion(LoginActivity.this);
                if (latestVersion == null) {
                    return;
                }
                Message msg = handler.obtainMessage(UPDATA_VERSION);
                msg.obj = latestVersion;
                handler.sendMessage(msg);
            }).start();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REGISTER_RESULT) {
            // A null data intent means RegisterActivity finished without returning a result, so
            // the fields stay as they are; otherwise the username comes from preferences, which
            // also clears the password through the watcher.
            if (data == null) return;
            usernameEditText.setText(HXPreferenceUtils.getInstance().getUserName());
        }
    }

    /**
     * 授权结果
     *
     * @param requestCode  请求值
     * @param permissions  授予的相关权限
     * @param grantResults 授权的回馈
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION_RESULT) {
            // The indexes follow the request array built in onCreate: 0 is location, 1 is write
            // storage and 2 is read storage. The first denied permission shows its message through
            // finishDialog, and only when all three are granted does nextLogin run.
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                finishDialog("为了您的正常使用，请授予心电专家APP当前设备的位置信息权限。您可以通过系统“设置”进行权限的管理");
            } else if (grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                finishDialog("为了您的正常使用，请授予心电专家APP当前设备的文件读写权限。您可以通过系统“设置”进行权限的管理");
            } else if (grantResults[2] != PackageManager.PERMISSION_GRANTED) {
                finishDialog("为了您的正常使用，请授予心电专家APP当前设备的文件读写权限。您可以通过系统“设置”进行权限的管理");
            } else {
                nextLogin();
            }
        }
    }


    /**
     * 注册
     *
     * @param view
     */
    public void quickRegister(View view) {
        Intent intent = new Intent(this, RegisterActivity.class);
        // Started for a result so the new username can be copied back under REGISTER_RESULT.
        startActivityForResult(intent, REGISTER_RESULT);
    }

    /**
     * 找回密码
     *
     * @param v
     */
    public void onClickFindPasswordBack(View v) {
        startActivity(new Intent(this, FindBackPasswordActivity.class));
    }

    /**
     * 登陆按钮点击事件
     *
     * @param v
     */
    public void login(View v) {
        directLogin();
    }

    private void directLogin() {
        // Checks run in order: network, empty username, empty password, then identifier format.
        // The first check that fails shows a message and stops, so with no network even empty
        // fields give only the network toast.
        username = usernameEditText.getText().toString().trim();
        password = passwordEditText.getText().toString().trim();

        if (!CommonUtils.isNetWorkConnected(this)) {
            Toast.makeText(this, R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(username)) {
            Toast.makeText(this, "用户名或身份证号不能为空", Toast.LENGTH_LONG).show();
            return;
        }

        if (TextUtils.isEmpty(password)) {
            Toast.makeText(this, "密码不能为空", Toast.LENGTH_LONG).show();
            return;
        }
        // A value of -1 means the input is neither an accepted username nor an ID card number;
        // LoginSelbeTorServer treats 1 as username and 2 as ID card.
        int idType = DataUtil.checkClientIdType(username);
        if (idType == -1) {
            isWait("用户名/身份证号或者密码不对");
            return;
        }

        // Starts the chain GetTokenTask, then LoginSelbeTorServer, then the chat login, then
        // MainActivity.
        new GetTokenTask().execute();

    }

    @Override
    public void installApk(String apkFile) {
        apkInstallPath = apkFile;
        installApkMethed();
    }

    /**
     * Requests a token for the "Doctor" role. A result of 3 is reported as a connection timeout
     * and 4 as wrong credentials; any other value moves on to the server login.
     */
    class GetTokenTask extends AsyncTask<Void, Void, Integer> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loaDialog.setLoadText("正在登录......");
            loaDialog.show();
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            return UIHelper.getToken("Doctor", username, password);
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if (result == 3) {
                // Skips touching the dialog once the activity is closing.
                if (LoginActivity.this.isFinishing()) return;
                loaDialog.dismiss();
                isWait("连接超时，网络环境不好，不能登录");
            } else if (result == 4) {
                if (LoginActivity.this.isFinishing()) return;
                loaDialog.dismiss();
                // Clears both the stored password and the field, so a remembered wrong password is
                // not prefilled and auto-submitted on the next launch.
                HXPreferenceUtils.getInstance().setPassword("");
                passwordEditText.setText("");
                isWait("用户名/身份证号或者密码错误");
            } else {
                // The loading dialog is left showing; LoginSelbeTorServer changes its text and
                // shows it again.
                new LoginSelbeTorServer().execute();
            }
        }
    }

    private class LoginSelbeTorServer extends AsyncTask<Void, Void, Doctor> {
        /**
         * Holds the open orders fetched for the doctor's ID card; it is read only within
         * doInBackground.
         */
        OrderList orders;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loaDialog.setLoadText("正在获取信息......");
            loaDialog.show();
        }

        @Override
        protected Doctor doInBackground(Void... voids) {
            Doctor doctor = UIHelper.login(username, password);
            // A null doctor ends the task before any preference or database is written, and
            // onPostExecute then reports a failed login.
            if (doctor == null) return null;
            AppDoctorApplication.currentUserNick = doctor.getName();
            HXPreferenceUtils.getInstance().setUserName(doctor.getUsername());
            AppDoctorApplication.getInstance().setDoctor(doctor);

            int idType = DataUtil.checkClientIdType(username);
            if (idType == 1) HXPreferenceUtils.getInstance().setSettingLoginType(false);
            else if (idType == 2) HXPreferenceUtils.getInstance().setSettingLoginType(true);

            DbOpenHelper.getInstance(getApplicationContext(), doctor.getUsername()).closeDB();

            // The password is saved only when remembering is on, and only after the server has
            // returned the doctor.
            if (HXPreferenceUtils.getInstance().isPasswordRemembered()) {
                HXPreferenceUtils.getInstance().setPassword(password);
            }

            // An old date of 0 means none has been stored yet, so the first login records the
            // current time. Later logins delete all expired cache entries and restart the timer
            // only when CacheManager reports the cache as expired.
            long oldDate = HXPreferenceUtils.getInstance().getOldDate();
            Date date = new Date();
            if (oldDate == 0) HXPreferenceUtils.getInstance().setOldDate(date.getTime());
            else if (CacheManager.isCacheDataFailure()) {
                CacheManager.deleteAllFailureCache(LoginActivity.this);
                HXPreferenceUtils.getInstance().setOldDate(date.getTime());
            }

            if (doctor.getEasemobUserName() != null) {
                HXPreferenceUtils.getInstance().setDoctorEaseId(doctor.getEasemobUserName());
                long allCount = DoctorGroupDao.getIntance().getAllCount();
                // Group members are downloaded only when the local group table is empty. Head
                // photos are requested with the member count, so five members lead to
                // getHeadPhotos(id, 5); an empty or null member list is still saved, but the photo
                // request is skipped.
                if (allCount <= 0) {
                    String chatGroupID = HXPreferenceUtils.getInstance().getChatGroupID();
                    List<DoctorGroupMember> doctorGroupMember = UIHelper.getDoctorGroupMember(chatGroupID);
                    DoctorGroupDao.getIntance().saveDoctorMemberList(doctorGroupMember);
                    if (doctorGroupMember != null && !doctorGroupMember.isEmpty()) {
                        List<HeadPhoto> headPhotos = UIHelper.getHeadPhotos(chatGroupID, doctorGroupMember.size());
                        DoctorHeadPhotoDao.getIntance().saveHeadPhotos(headPhotos);
                    }
                }
            }


            if (doctor.getIdCardNo() != null) {//加载订单信息
                HXPreferenceUtils.getInstance().setUserIdCardNo(doctor.getIdCardNo());
                orders = UIHelper.getOpenOrders(doctor.getIdCardNo());
                // An empty server list deletes every local order, and an empty local open list
                // saves the server list as is. Otherwise the lists are merged: with server ids {1,
                // 2} and local open ids {2, 3}, order 1 is saved, order 2 is updated and order 3
                // is deleted.
                if (orders == null || orders.isEmpty()) {
                    OrderDao.getIntance().delALLOrder();
                } else {
                    List<Order> openOrders = OrderDao.getIntance().findOpenOrders();
                    if (openOrders == null || openOrders.isEmpty()) {
                        OrderDao.getIntance().saveOrderList(orders);
                    } else {
                        List<Long> orderIds = new ArrayList<>();
                        for (Order order : orders) {
                            orderIds.add(order.getId());
                            if (OrderDao.getIntance().findById(order.getId())) OrderDao.getIntance().updateOrder(order);
                            else OrderDao.getIntance().saveOrder(order);
                        }
                        for (Order openOrder : openOrders) {
                            if (!orderIds.contains(openOrder.getId())) {
                                OrderDao.getIntance().delOrderById(openOrder.getId());
                            }
                        }
                    }
                }
            }

            // Both calls handle their own failures, so a failed fee lookup or presence update does
            // not block the login.
            getServiceFee();
            setMyONline(doctor);

            return doctor;
        }

        @Override
        protected void onPostExecute(Doctor doctor) {
            // Returns without dismissing anything if the activity is already closing.
            if (LoginActivity.this.isFinishing()) {
                return;
            }

            loaDialog.dismiss();
            if (doctor == null) {
                Toast.makeText(getApplicationContext(), "登录失败: 用户名/身份证号或密码错误", Toast.LENGTH_LONG).show();
                return;
            } else {
                // The dialog is shown again right after the dismiss so the spinner stays up during
                // the chat login; emCallBack dismisses it.
                loaDialog.show();
                AppDoctorApplication.getInstance().logInfo(doctor.getIdCardNo());

                // Uses the chat credentials returned with the doctor; the outcome arrives in
                // emCallBack.
                EMClient.getInstance().login(doctor.getEasemobUserName(), doctor.getEasemobPassword(), emCallBack);

            }
        }
    }

    public void setMyONline(Doctor doctor) {
        // Returns without registering the doctor when no token can be refreshed; any exception
        // from the API call is printed and ignored.
        AuthToken authToken = CommonUtils.refreshToken();
        if (authToken == null) return;
        try {
            SelbeTorDoctor selbeTorDoctor = NetWorkService.createApi(SelbeTorDoctor.class, serverUrl);
            selbeTorDoctor.addToCache("Bearer " + authToken.getAccess_token(), doctor);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取平台设置的服务费
     */
    private void getServiceFee() {
        // Reads the platform setting named after chatWithDoctorFee and stores its value. Any
        // exception, including one from a null token or setting, is caught and printed, and the
        // previously stored fee stays in place.
        try {
            AuthToken authToken = CommonUtils.refreshToken();
            String prefName = CompanySettingConstant.chatWithDoctorFee.name();
            SelbeTorCompanySet selbeTorCompanySet = NetWorkService.createApi(SelbeTorCompanySet.class, serverUrl);
            CompanySetting fee = selbeTorCompanySet.getByShortName("Bearer " + authToken.getAccess_token(), prefName);
            HXPreferenceUtils.getInstance().setAskDoctorFee(fee.getValue());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 提示是否更新版本
     *
     * @param result
     */
    private void showUpdateDialog(final AppVersion result) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("版本更新提示");
        builder.setMessage(result.getNote());
        // The dialog cannot be cancelled and has only the update button, so closing it either
        // starts a download or, without mounted storage, shows a toast.
        builder.setCancelable(false);
        builder.setPositiveButton("立即更新", (dialog, which) -> {
            // The download is attempted only when external storage is mounted.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                downFile(result);
            } else {
                ToastUtil.showShort(LoginActivity.this, "SD卡不可用，请插入SD卡");
            }
        });
        builder.create().show();
    }

    /**
     * 下载新版本
     *
     * @param result
     */
    private void downFile(AppVersion result) {
        // The progress dialog cannot be cancelled and is passed to UpdateInfoService, which drives
        // it during the download and later calls installApk with the file path.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle("正在下载最新的版本");
        progressDialog.setMessage("下载过程中，为了尽快下载完成，请不要操作手机");
        progressDialog.setProgress(0);
        progressDialog.show();
        updateInfoService.downLoadFile(result, progressDialog);
    }

    EMCallBack emCallBack = new EMCallBack() {

        @Override
        public void onSuccess() {
            // Opens MainActivity and finishes this activity, so pressing back does not return to
            // the login screen.
            if (LoginActivity.this.isFinishing()) return;
            loaDialog.dismiss();
            startActivity(new Intent(LoginActivity.this, MainActivity.class));
            finish();
        }

        @Override
        public void onProgress(int progress, String status) {

        }

        @Override
        public void onError(int code, String error) {
            if (LoginActivity.this.isFinishing()) return;
            // The dialog and the toast must be touched on the UI thread, so the error handling is
            // posted there with runOnUiThread.
            runOnUiThread(() -> {
                loaDialog.dismiss();
                Toast.makeText(getApplicationContext(), "登录失败: " + error, Toast.LENGTH_LONG).show();
            });
        }
    };

    @TargetApi(Build.VERSION_CODES.O)
    private void installApkMethed() {
        // From Android N onward, the APK is shared through a FileProvider content URI with a read
        // grant, so the package installer can open it. Older versions pass a plain file URI.
        Intent install = new Intent(Intent.ACTION_VIEW);
        //声明需要访问的文件为只读
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri apkUri = FileProvider.getUriForFile(this, "com.selbetor.chatui.doctor.provider", new File(apkInstallPath));
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            install.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!getPackageManager().canRequestPackageInstalls()) {
                UIToast.showToast(this, "没有安装权限，安装失败。", 1);
                // 注意这个是8.0新API
                startInstallPermissionSettingActivity();
                return;
            }
            Uri apkUri = FileProvider.getUriForFile(this, "com.selbetor.chatui.doctor.provider", new File(apkInstallPath));
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            install.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            //指定apk文件的路径
            install.setDataAndType(Uri.fromFile(new File(apkInstallPath)),
                    "application/vnd.android.package-archive");
        }
        //开启安装界面
        startActivity(install);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void startInstallPermissionSettingActivity() {
        // Opens the system screen where the user can allow this app to install unknown apps; the
        // NEW_TASK flag starts it in its own task.
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
