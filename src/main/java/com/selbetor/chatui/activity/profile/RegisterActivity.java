/*
 * Drives doctor sign-up: it collects phone, verification code, username, ID card number, real
 * name, workplace and password, checks them on the device, and submits them from a background
 * thread. Each background task (version check, code request, username check, registration) reports
 * back by posting a message to smsHandler, which runs on the main thread and updates dialogs,
 * buttons and toasts. The shared fields rph, rphUnique and userNameUnique carry server results
 * from one step to the next. A code must be requested before register() will submit, because the
 * value returned with it is reused for code checking and token issue. At start-up it may also
 * offer an app update, and it installs the downloaded package through the AppInstallResult
 * callback.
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
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.selbetor.chatui.AppDoctorApplication;
import com.selbetor.chatui.R;
import com.selbetor.chatui.activity.BaseActivity;
import com.selbetor.chatui.activity.setting.AboutActivity;
import com.selbetor.chatui.observer.AppInstallResult;
import com.selbetor.chatui.utils.CommonUtils;
import com.selbetor.chatui.utils.HXPreferenceUtils;
import com.selbetor.chatui.utils.StringUtil;
import com.selbetor.chatui.utils.UIHelper;
import com.selbetor.chatui.utils.UpdateInfoService;
import com.selbetor.chatui.widget.UIToast;
import com.selbetor.model.domain.enumutil.Gender;
import com.selbetor.model.domain.model.AppVersion;
import com.selbetor.model.domain.model.AuthToken;
import com.selbetor.model.domain.model.Doctor;
import com.selbetor.model.domain.model.Hospital;
import com.selbetor.model.domain.model.ResultPassHelper;
import com.selbetor.model.interfaces.inter_doctor.SelbeTorDoctor;
import com.selbetor.model.util.DataUtil;
import com.selbetor.model.util.IDCardValidator;
import com.selbetor.model.util.MD5Util;
import com.selbetor.model.util.NetWorkService;
import com.selbetor.model.util.RegexUtil;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as the click listener for all five clickable views and as the install callback handed to
 * UpdateInfoService.
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener,AppInstallResult {
    private EditText userPhone;//手机号码
    private EditText userName;// 用户名
    private EditText userIdCardNo;//身份证编号
    private EditText passwordEditText;
    private EditText confirmPwdEditText;//再次输入密码
    private EditText verificatET;//验证码
    private EditText name;//姓名
    private TextView hospital;//工作单位
    private InputMethodManager imm;//软键盘
    private TextView agreeInfo;//服务协议
    private CheckBox agreeCheckBox;
    private Button registerBtn;
    private Button getCodeBtn;//获取验证码

    private Button uniqueBtn;//查询用户名是否可用

    /**
     * Built on the main thread inside register() just before the background thread starts, which
     * then sends it to registerDoctor.
     */
    private Doctor doctor;
    private ProgressDialog pd;
    /**
     * Written by the code-request thread. register() refuses to submit while it or its value is
     * null, and its value is passed on to VerifyCode and regisAuthToken.
     */
    private ResultPassHelper rph;//获取验证码返回的结果
    /**
     * Written from two background threads: the username-check button thread and the registration
     * thread.
     */
    private ResultPassHelper rphUnique;//用户名唯一性验证返回的结果

    /**
     * A new Timer and task are created for each code request; the previous timer is cancelled
     * first.
     */
    private MyTimeTask task;
    private Timer timer;

    private TextView title;

    private RegexUtil regexUtil;
    /**
     * Apart from REQUEST_PERMISSION_RESULT, which is a permission request code, these are msg.what
     * values handled by smsHandler. MyTimeTask uses the literals 11 and 12 instead.
     */
    private final int REQUEST_PERMISSION_RESULT=100;//权限请求结果
    private final int IDCARDNO_EXIST=25;//身份证已经存在
    private final int VERIFYCODE_ERROR=20;//验证码错误
    private final int USERNAME_EXIST=24;//用户名已经存在
    private final int VERIFYCODE_OBTAIN_FAILED=31;//获取验证码失败
    private final int VERIFYCODE_OBTAIN_SUCCESS=32;//获取验证码成功
    private final int USERNAME_VERIFY_ERROR=18;//用户名验证错误
    private final int USERNAME_VERIFY_RESULT=16;//用户名验证返回结果
    private final int REGISTER_FAILED=21;//注册失败
    private final int REGISTER_SUCCESS=23;//注册成功

    /**
     * Request code for HospitalActivity; onActivityResult matches it.
     */
    private final int HOSPITAL_SELECT=100;//选择医院
    private final int UPDATA_VERSION=102;//更新APP版本

    private AppVersion appVersion;//APP版本信息

    /**
     * Receives this activity twice: as the context and as the AppInstallResult listener whose
     * installApk is called with a file path.
     */
    private UpdateInfoService updateInfoService;
    //apk安装路径
    private String apkInstallPath;
    private ProgressDialog progressDialog;
    /**
     * Seconds left on the code button. Each request sets it to 60, and MyTimeTask decrements it on
     * the timer thread.
     */
    private int count = 0;

    /**
     * Non-null only when a hospital object came back from HospitalActivity. A typed free-text name
     * resets it to null.
     */
    private Hospital hospObject=null;//医院对象

    /**
     * Holds a username only after the server answered "useable" for it. Every "exist", error or
     * format-failure result clears it, so register() can skip re-checking only an exact match.
     */
    private String userNameUnique=null;//已经通过唯一性验证的用户名

    /**
     * Parses the birth-date string that StringUtil.getBirthDay derives from the ID card number.
     */
    @SuppressLint("SimpleDateFormat")
    private  SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        title = (TextView) findViewById(R.id.title_name);
        title.setText("注册医生");

        regexUtil=new RegexUtil();
        pd=new ProgressDialog(this);

        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        updateInfoService = new UpdateInfoService(this,this);
        //请求定位
        AppDoctorApplication.getInstance().requestLocation();

        initView();
        // From Android 6 on, the version check runs here only if location, write and read storage
        // are all already granted. Otherwise the three permissions are requested together under
        // REQUEST_PERMISSION_RESULT. Older versions grant at install time, so they check right
        // away.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            int locationPermission = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION);
            int writePermission = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int readPermission = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE);

            if (locationPermission == PackageManager.PERMISSION_GRANTED
                    && writePermission == PackageManager.PERMISSION_GRANTED
                    && readPermission == PackageManager.PERMISSION_GRANTED) {
                checkVersion();
            } else {// 非0 代表有权限未授权/有权限被拒
                ActivityCompat.requestPermissions(this, new String[] {
                                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE},
                        REQUEST_PERMISSION_RESULT);
            }
        }else {
            checkVersion();
        }
    }

    /**
     * 初始化界面
     */
    private void initView() {
        userPhone = (EditText) findViewById(R.id.username_phonenum);
        userName = (EditText) findViewById(R.id.username_orgi);
        userIdCardNo = (EditText) findViewById(R.id.user_idcardno);
        passwordEditText = (EditText) findViewById(R.id.password);
        confirmPwdEditText = (EditText) findViewById(R.id.confirm_password);
        verificatET = (EditText) findViewById(R.id.verify_code);
        name = (EditText) findViewById(R.id.user_name);
        hospital = (TextView) findViewById(R.id.user_hospital);
        agreeInfo = (TextView) findViewById(R.id.register_agree_info);
        agreeCheckBox = (CheckBox) findViewById(R.id.register_agree_cb);
        registerBtn = (Button) findViewById(R.id.register_btn);
        getCodeBtn = (Button) findViewById(R.id.get_verify_code);
        uniqueBtn = (Button) findViewById(R.id.username_unique);

        // Only these five views get this listener, and onClick dispatches by view id.
        getCodeBtn.setOnClickListener(this);
        hospital.setOnClickListener(this);
        uniqueBtn.setOnClickListener(this);
        agreeInfo.setOnClickListener(this);
        registerBtn.setOnClickListener(this);
    }

    /**
     * 检查版本
     */
    private void checkVersion(){
        // The network check must not run on the main thread. A null result ends the thread
        // silently; otherwise the version travels as msg.obj so the dialog is built on the main
        // thread.
        new Thread(() -> {
            AppVersion latestVersion =UIHelper.checkVersion(RegisterActivity.this);
            if(latestVersion ==null){
                return;
            }
            Message msg = smsHandler.obtainMessage(UPDATA_VERSION);
            msg.obj = latestVersion;
            smsHandler.sendMessage(msg);
        }).start();
    }

    /**
     * Created in a field initializer while the activity is constructed on the main thread, so the
     * no-argument Handler binds to the main looper. That is why every background thread routes its
     * results through here.
     */
    @SuppressLint("HandlerLeak")
    public Handler smsHandler = new Handler() {
        @SuppressLint("SetTextI18n")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Cases that follow a request shown with pd dismiss it first. The check for
                // isShowing keeps a second dismissal harmless.
                case VERIFYCODE_ERROR://验证码错误
                    if(pd!=null && pd.isShowing()){
                        pd.dismiss();
                    }
                    isWait("输入的验证码错误");
                    break;
                case REGISTER_FAILED://注册失败
                    if(pd!=null && pd.isShowing()){
                        pd.dismiss();
                    }
                    isWait("注册失败，请重试");
                    break;
                case REGISTER_SUCCESS://注册成功
                    if(pd!=null && pd.isShowing()){
                        pd.dismiss();
                    }
                    // Logs out any current session, turns off the remembered login-type setting
                    // and stores the new username. It then returns RESULT_OK with auto_login=false
                    // to the caller and closes, so the caller can show the login screen with the
                    // name prefilled.
                    AppDoctorApplication.getInstance().logout();
                    Doctor registeredDoctor=(Doctor)msg.obj;
                    HXPreferenceUtils.getInstance().setSettingLoginType(false);
                    //保存用户名
                    HXPreferenceUtils.getInstance().setUserName(registeredDoctor.getUsername());
                    //注册成功后自动跳转到登陆界面
                    UIToast.showToast(RegisterActivity.this, "注册成功", 0);
                    Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
                    intent.putExtra("auto_login", false);
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
                case VERIFYCODE_OBTAIN_FAILED://获取验证码失败
                    if(pd!=null && pd.isShowing()){
                        pd.dismiss();
                    }
                    // The code request failed outright, so the countdown is stopped and the button
                    // is re-enabled for another try.
                    getCodeBtn.setEnabled(true);
                    if (task != null) {
                        task.cancel();
                    }
                    getCodeBtn.setText("重新获取");
                    isWait("没有获取到验证码，请重试");
                    break;
                case VERIFYCODE_OBTAIN_SUCCESS://获取验证码成功
                    ResultPassHelper result = (ResultPassHelper) msg.obj;
                    // A name of "Result" means the code was sent. Otherwise only two values reset
                    // the button, "timeout" and the already-registered message; any other value
                    // leaves the countdown running.
                    if (result.getName().equals("Result")) {
                        Toast.makeText(RegisterActivity.this, "验证码已经发送", Toast.LENGTH_SHORT).show();
                    } else {
                        if (result.getValue().equals("timeout")) {
                            getCodeBtn.setEnabled(true);
                            if (task != null) {
                                task.cancel();
                            }
                            getCodeBtn.setText("重新获取");
                            isWait("网络信号不好，请求超时，请改善网络重试");
                        }else if (result.getValue().equals("该手机号已注册过，请更换手机号码注册")) {//手机号已注册过
                            getCodeBtn.setEnabled(true);
                            if (task != null) {
                                task.cancel();
                            }
                            getCodeBtn.setText("获取验证码");
                            isWait("该手机号已注册过，请更换手机号码注册");
                        }
                    }
                    break;
                case UPDATA_VERSION:
                    // Keeps the version in a field before showing the update dialog for it.
                    appVersion=(AppVersion) msg.obj;
                    showUpdateDialog(appVersion);
                    break;
                case IDCARDNO_EXIST://    身份证已经存在
                    if(pd!=null && pd.isShowing()){
                        pd.dismiss();
                    }
                    isWait("身份证号已被使用，请更换一个");
                    break;
                case USERNAME_EXIST://    用户名存在
                    if(pd!=null && pd.isShowing()){
                        pd.dismiss();
                    }
                    // Comes from the registration thread when the server rejects the name, so the
                    // cached unique name is dropped and a later attempt checks it again.
                    userNameUnique=null;//清空用户名
                    isWait("用户名已被使用，请更换一个");
                    break;
                case USERNAME_VERIFY_RESULT://收到用户用户名验证后返回的结果
                    if(pd!=null && pd.isShowing()){
                        pd.dismiss();
                    }
                    rphUnique = (ResultPassHelper) msg.obj;
                    // Records the name currently in the field as verified, which register() later
                    // compares with the name being submitted.
                    if (rphUnique.getValue().equals("useable")) {//用户名可用
                        userNameUnique=userName.getText().toString().trim();
                        Toast.makeText(RegisterActivity.this, "用户名没有被占用，可以注册", Toast.LENGTH_LONG).show();
                    } else if ("exist".equals(rphUnique.getValue())) {//用户名已经存在
                        userNameUnique=null;//清空用户名
                        isWait("用户名已存在，请更换一个");
                    } else if ("timeout".equals(rphUnique.getValue())) {
                        Toast.makeText(RegisterActivity.this, "网络连接超时，请改善网络环境", Toast.LENGTH_LONG).show();
                    } else {
                        userNameUnique=null;//清空用户名
                        isWait("用户名错误！\n用户名应该是以字母开头  由字母，数字，下划线组成的6到20位");
                    }
                    break;
                case USERNAME_VERIFY_ERROR://用户名验证错误信息
                    if(pd!=null && pd.isShowing()){
                        pd.dismiss();
                    }
                    userNameUnique=null;//清空用户名
                    // Skips the dialog once the activity is finishing, since the reply can arrive
                    // after the user has left.
                    if(!isFinishing()) {
                        isWait("请求失败，请重试");
                    }
                    break;
                // A countdown tick: with msg.obj 60 the button reads "60s重新获取" and stays disabled.
                case 11://倒计时中
                    getCodeBtn.setEnabled(false);
                    getCodeBtn.setText(msg.obj + "s重新获取");
                    break;
                // The tick that saw count at 0 ends the countdown: the button is re-enabled and
                // the task cancelled so no more ticks follow.
                case 12://倒计时结束
                    getCodeBtn.setEnabled(true);
                    if (task != null) {
                        task.cancel();
                    }
                    getCodeBtn.setText("重新获取");
                    break;
                default:
                    break;
            }

        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.get_verify_code://发送请求获取验证码
                // Checks connectivity and phone format before starting the countdown, so an
                // invalid number never locks the button.
                if (!CommonUtils.isNetWorkConnected(this)) {
                    UIToast.showToast(this, "网络不可用", 2);
                    return;
                }
                String phone = userPhone.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(RegisterActivity.this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
                    userPhone.requestFocus();
                    return;
                }else if(!regexUtil.phone(phone)){
                    Toast.makeText(RegisterActivity.this, "手机号码无效", Toast.LENGTH_SHORT).show();
                    userPhone.requestFocus();
                    return;
                }
                //验证码倒计时
                if (timer != null) timer.cancel();
                // Cancelling the old timer first keeps two countdowns from writing to count and
                // the button at once.
                timer = new Timer();
                //时间1分钟
                count = 60;
                task = new MyTimeTask();
                // The first tick runs at once, then one per second. From count 60 that is 60 ticks
                // of type 11 and then a type 12 at 0, about one minute in all.
                timer.schedule(task, 0, 1000);
                // phone is effectively final, so the thread uses the value read at click time even
                // if the field changes later.
                new Thread(()->{
                    rph = UIHelper.getRegisterVerifyCode(phone);
                    // A null helper or a helper with no name counts as a failed request. Anything
                    // else goes to VERIFYCODE_OBTAIN_SUCCESS, which inspects the name and value.
                    if (rph == null || rph.getName() == null) {
                        smsHandler.sendEmptyMessage(VERIFYCODE_OBTAIN_FAILED);
                        return;
                    }
                    Message msg = smsHandler.obtainMessage(VERIFYCODE_OBTAIN_SUCCESS);
                    msg.obj = rph;
                    smsHandler.sendMessage(msg);
                }).start();
                break;
            case R.id.username_unique://用户名唯一性验证
                if (!CommonUtils.isNetWorkConnected(this)) {
                    UIToast.showToast(this, "网络不可用", 2);
                    return;
                }
                String username = userName.getText().toString().trim();
                if (TextUtils.isEmpty(username)) {
                    Toast.makeText(RegisterActivity.this, "用户名不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                //验证用户名是否符合格式
                if(!DataUtil.checkUserAvailable(username)){
                    // The format is checked on the device first, so the server is asked only about
                    // well-formed names.
                    isWait("用户名应该是以字母开头  由字母，数字，下划线组成的6到20位");
                    return;
                }
                // pd stays up until USERNAME_VERIFY_RESULT or USERNAME_VERIFY_ERROR dismisses it.
                pd.setMessage("正在验证用户名...");
                pd.show();
                new Thread(() -> {
                    // A missing helper or a null value is reported as USERNAME_VERIFY_ERROR rather
                    // than as a result.
                    rphUnique = UIHelper.checkUserNameExist(username);
                    if(rphUnique!=null && rphUnique.getValue()!=null){
                        Message msg = smsHandler.obtainMessage(USERNAME_VERIFY_RESULT);
                        msg.obj = rphUnique;
                        smsHandler.sendMessage(msg);
                    }else{
                        smsHandler.sendEmptyMessage(USERNAME_VERIFY_ERROR);
                    }
                }).start();
                break;
            case R.id.user_hospital://选择医院
                // Hides the keyboard before leaving, since the hospital field is a TextView opened
                // by tapping and not typed into.
                if(imm != null){
                    imm.hideSoftInputFromWindow(hospital.getWindowToken(), 0);
                }
                Intent intent=new Intent(this,HospitalActivity.class);
                startActivityForResult(intent, HOSPITAL_SELECT);
                break;
            case R.id.register_btn:// 注册
                if (!CommonUtils.isNetWorkConnected(this)) {
                    UIToast.showToast(this, "网络不可用", 2);
                    return;
                }
                register();
                break;
            case R.id.register_agree_info:
                Intent agreementIntent=new Intent(RegisterActivity.this,AboutActivity.class);
                agreementIntent.putExtra("title","agree");
                startActivity(agreementIntent);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result for another request code, and a missing data intent, leave the hospital field
        // untouched.
        if(requestCode == HOSPITAL_SELECT){
            if(data==null){
                return;
            }
            String hospitalName=data.getStringExtra("name");
            // An empty "name" extra means a hospital object was picked from the list in "hos". A
            // non-empty one is a typed name with no object, so any earlier selection is dropped.
            if(TextUtils.isEmpty(hospitalName)){
                //选择医院的工作地址成功
                hospObject=(Hospital) data.getSerializableExtra("hos");
                if(hospObject!=null){
                    hospital.setText(hospObject.getName());
                }
            }else{
                // Clearing the object makes register() send only the name, with no hospital id or
                // address.
                hospObject = null;
                hospital.setText(hospitalName);
            }
        }
    }

    /**
     * 注册
     */
    public void register() {
        // Checks every field on the main thread in screen order, stopping at the first failure.
        // Only then does it show pd and start the background chain: code check, then username
        // check, then token, then ID card check, then registration.
        String phone = userPhone.getText().toString().trim();
        String username = userName.getText().toString().trim();
        String idCardNo = userIdCardNo.getText().toString().trim();
        String realName = name.getText().toString().trim();
        String hospitalName = hospital.getText().toString().trim();
        String pwd = passwordEditText.getText().toString().trim();
        String confirmPwd = confirmPwdEditText.getText().toString().trim();
        String verifyCode = verificatET.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
            userPhone.requestFocus();
            return;
        }else if(!regexUtil.phone(phone)){
            Toast.makeText(this, "手机号码无效", Toast.LENGTH_SHORT).show();
            userPhone.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(verifyCode)) {
            Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
            verificatET.requestFocus();
            return;
        }
        // Needs a successful code request earlier in this screen's life, because rph's value is
        // required by the server calls below.
        if(rph==null || rph.getValue()==null){//没有获得验证码
            isWait("您还没有获取短信验证码");
            return;
        }

        //如果 用户名为空,则提示输入用户名;
        if (TextUtils.isEmpty(username)) {
            Toast.makeText(this, "用户名不能为空！", Toast.LENGTH_SHORT).show();
            userName.requestFocus();
            return;
        }
        //验证用户名是否符合格式
        if(!DataUtil.checkUserAvailable(username)){
            isWait("用户名应该是以字母开头  由字母，数字，下划线组成的6到20位");
            return ;
        }
        if (TextUtils.isEmpty(idCardNo)) {
            Toast.makeText(this, "身份证号不能为空", Toast.LENGTH_SHORT).show();
            userIdCardNo.requestFocus();
            return;
        }
        //验证身份证号码的格式是否正确
        if(!IDCardValidator.isValidateIDCard(idCardNo)){
            Toast.makeText(RegisterActivity.this, "身份证号有误", Toast.LENGTH_SHORT).show();
            userIdCardNo.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(realName)) {
            Toast.makeText(this, "姓名不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if(!StringUtil.verifyName(realName)){
            isWait("真实姓名应该是汉字或者英文字母");
            return;
        }
        if (TextUtils.isEmpty(hospitalName)) {
            Toast.makeText(this, "工作单位不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            Toast.makeText(this, "密码不能为空！", Toast.LENGTH_SHORT).show();
            passwordEditText.requestFocus();
            return;
        }

        //   密码格式：由3位或3位以上的字母或数字组成
        else if (!pwd.matches("^[a-zA-Z0-9]{3,}$")) {
            // Reached when the pattern fails. "ab1" passes, while "ab" (too short) and "ab_1"
            // (underscore) both end here.
            isWait("密码应为：由数字或字母组成的3位或3位以上的字符");
            passwordEditText.requestFocus();
            return;
        }else if(!pwd.equals(confirmPwd)){
            Toast.makeText(this, "两次输入的密码不一致，请重新输入！", Toast.LENGTH_SHORT).show();
            return;
        }
        // Agreement to the terms is checked last, after all the field checks.
        if(!agreeCheckBox.isChecked()){
            Toast.makeText(this, "注册时必须同意服务协议", Toast.LENGTH_SHORT).show();
            return;
        }
        // pd is dismissed by whichever result message the background chain posts.
        pd.setMessage("正在注册...");
        pd.show();
        doctor
                = new Doctor();
        doctor.setUsername(username);
        doctor.setIdCardNo(idCardNo);
        doctor.setName(realName);
        // A hospital picked from the list adds its id and a "province city" address. A typed name
        // sets only the hospital name.
        if(hospObject==null){
            doctor.setHospital(hospitalName);
        }else{
            doctor.setHospital(hospObject.getName());
            doctor.setHospitalId(hospObject.getId());
            doctor.setAddress(hospObject.getProvince()+" "+hospObject.getCity());
        }
        doctor.setCellPhone(phone);
        // Only the MD5 hash of the password is placed in the Doctor object.
        doctor.setPassword(MD5Util.md5(pwd));
        doctor.setCreateTime(new Date());
        doctor.setUpdateTime(new Date());
        // If the derived birthday string does not parse as yyyy-MM-dd, the stack trace is printed
        // and the birth date stays unset while registration goes on.
        try {
            doctor.setDateOfBirth(sdf.parse(StringUtil.getBirthDay(idCardNo)));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Gender comes from the ID card number: exactly "男" gives male, and any other result gives
        // female.
        if(StringUtil.getGender(idCardNo).equals("男")){//获得性别
            doctor.setGender(Gender.male);
        }else{
            doctor.setGender(Gender.female);
        }
        //获得验证码之后验证用户名是否可用之后再注册
        new Thread(() -> {
            // Any exception in the chain, for example a null value read from a server reply, is
            // caught below and reported as REGISTER_FAILED.
            try {
                ResultPassHelper verifyResult = UIHelper.VerifyCode(verificatET.getText().toString().trim(), rph.getValue());
                // A null reply or any value other than "verify_passed" stops the chain before the
                // username, token or ID card steps.
                if (verifyResult == null || !verifyResult.getValue().equals("verify_passed")) {
                    //验证码错误
                    smsHandler.sendEmptyMessage(VERIFYCODE_ERROR);
                    return;
                }
                // The earlier check is reused only when it was made for exactly this username. A
                // name edited after checking is checked again here.
                if(userNameUnique==null || !userNameUnique.equals(username)){
                    //没有验证用户名或者是验证的用户名不是当前输入的用户名,重新验证
                    rphUnique = UIHelper.checkUserNameExist(username);
                    if(rphUnique==null || !rphUnique.getValue().equals("useable")){//用户名不可用
                        // A null reply or a timeout becomes USERNAME_VERIFY_ERROR. Any other
                        // non-"useable" value becomes USERNAME_EXIST, which also clears the
                        // verified name.
                        smsHandler.sendEmptyMessage(rphUnique == null || "timeout".equals(rphUnique.getValue()) ? USERNAME_VERIFY_ERROR : USERNAME_EXIST);
                        return;
                    }
                }
                //进行分配Token
                AuthToken token = UIHelper.regisAuthToken("AppUserRegister", phone, rph.getValue());
                // The ID card check and the registration both send this token as a Bearer header,
                // so no token means no registration.
                if (token != null) {
                    //验证身份证是否可用
                    ResultPassHelper resultPass = NetWorkService.createApi(SelbeTorDoctor.class,
                            HXPreferenceUtils.getInstance().getServerHost())
                            .checkIdCardExists("Bearer " + token.getAccess_token(), idCardNo);

                    // A null reply and any value other than "useable" are both reported as an ID
                    // card already in use.
                    if (resultPass == null || !resultPass.getValue().equals("useable")) {
                        //身份证已经存在
                        smsHandler.sendEmptyMessage(IDCARDNO_EXIST);
                        return;
                    }

                    //发送消息去注册用户
                    Doctor doc = NetWorkService.createApi(SelbeTorDoctor.class,
                            HXPreferenceUtils.getInstance().getServerHost())
                            .registerDoctor("Bearer " + token.getAccess_token(), doctor);
                    // The Doctor returned by the server, not the local one, is passed on, and the
                    // success case stores its username.
                    if (doc != null) {
                        Message msg = smsHandler.obtainMessage(REGISTER_SUCCESS);
                        msg.obj = doc;
                        smsHandler.sendMessage(msg);
                    } else {//注册失败
                        smsHandler.sendEmptyMessage(REGISTER_FAILED);
                    }
                } else {
                    //注册失败
                    smsHandler.sendEmptyMessage(REGISTER_FAILED);
                }
            }catch (Exception e){
                // Covers exceptions from any network step, so pd is always dismissed and the user
                // sees a failure.
                smsHandler.sendEmptyMessage(REGISTER_FAILED);
            }
        }).start();
    }



    /**
     * Runs on the Timer's own thread, so it only posts messages and leaves the button changes to
     * smsHandler.
     */
    class MyTimeTask extends TimerTask {

        @Override
        public void run() {
            Message msg = new Message();
            // Each tick sends the value first and then decrements it: 60 is sent as 11, 59 is
            // left, and the tick that sees 0 sends 12.
            if (count == 0) {
                msg.what = 12;
            } else {
                msg.what = 11;
                msg.obj = count;
            }
            // count goes below zero on the final tick, but the handler cancels the task as soon as
            // it receives 12.
            count--;
            smsHandler.sendMessage(msg);
        }

    }

    /**
     * Closes the screen without calling setResult, so the caller gets the default cancelled
     * result.
     */
    public void back(View view) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so no more ticks post to smsHandler after the activity is gone.
        if (timer != null) timer.cancel();
    }

    @Override
    public void installApk(String apkInstallPath) {
        this.apkInstallPath=apkInstallPath;
        installApkMethed();
    }

    /**
     * 需要更新提示
     *
     * @param appVersion
     * 版本信息
     */
    private void showUpdateDialog(final AppVersion appVersion) {
        // The dialog cannot be dismissed and offers only the update button, so it stays until the
        // user agrees.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("版本更新提示");
        builder.setMessage(appVersion.getNote());// 更新说明
        builder.setCancelable(false);
        builder.setPositiveButton("立即更新", (dialog, which) -> {
            // The download needs mounted external storage; otherwise only a toast is shown and
            // nothing is downloaded.
            if (Environment.getExternalStorageState()
                    .equals(Environment.MEDIA_MOUNTED)) {
                downFile(appVersion);// 下载apk,并且替换安装
            } else {
                Toast.makeText(RegisterActivity.this, "SD卡不可用，请插入SD卡", Toast.LENGTH_SHORT)
                        .show();
            }

        });
        builder.create().show();
    }

    /**
     * 下载最新版本
     *
     * @param appVersion
     * 版本信息
     */
    private void downFile(final AppVersion appVersion) {
        // Non-cancellable horizontal progress dialog starting at 0, handed to downLoadFile
        // together with the version.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle("正在下载最新的版本");
        progressDialog.setMessage("下载过程中，为了尽快下载完成，请不要操作手机");
        progressDialog.setProgress(0);
        progressDialog.show();
        updateInfoService.downLoadFile(appVersion, progressDialog);
    }

    /**
     * 安装
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void installApkMethed() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // From Android 7 on, the file is shared through the FileProvider authority as a content
        // URI, and the installer gets temporary read permission on it.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            Uri uri = FileProvider.getUriForFile(this,
                    "com.selbetor.chatui.doctor.provider", new File(apkInstallPath));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri,"application/vnd.android.package-archive");
        }else if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O){
            //获取安装未知来源应用的权限
            boolean haveInstallPermission = getPackageManager().canRequestPackageInstalls();
            if (!haveInstallPermission) {
                UIToast.showToast(this, "没有安装权限，安装失败。", 1);
                startInstallPermissionSettingActivity();
                return;
            }
            Uri uri = FileProvider.getUriForFile(this,
                    "com.selbetor.chatui.doctor.provider", new File(apkInstallPath));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri,"application/vnd.android.package-archive");
        }else{
            // Older versions hand the installer a plain file URI to the package.
            intent.setDataAndType(Uri.fromFile(new File(apkInstallPath)),
                    "application/vnd.android.package-archive");
        }
        startActivity(intent);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void startInstallPermissionSettingActivity() {
        // Opens the system screen where the user can allow this app to install unknown apps; it
        // starts in a new task.
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
