/*
 * Lets a doctor bind one bank card, or shows the bound card masked once one exists. On start it
 * loads the selectable bank names into a bottom wheel popup and fetches a company setting on a
 * worker thread. That setting's value sets the save button label and decides whether saving opens
 * BankPhoneVerifyActivity or checks the card on this screen. Card checks and the doctor update run
 * on a worker thread and report back through handler message codes. Each code dismisses the shared
 * progressDialog and then either shows an error dialog or redraws the screen from the returned
 * Doctor. The current Doctor is read from the application instance and read again in onResume.
 */
package com.selbetor.chatui.activity.finance;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.selbetor.chatui.AppDoctorApplication;
import com.selbetor.chatui.R;
import com.selbetor.chatui.activity.BaseActivity;
import com.selbetor.chatui.utils.BankUtil;
import com.selbetor.chatui.utils.CitycodeUtil;
import com.selbetor.chatui.utils.CommonUtils;
import com.selbetor.chatui.utils.HXPreferenceUtils;
import com.selbetor.chatui.utils.StringUtil;
import com.selbetor.chatui.utils.UIHelper;
import com.selbetor.chatui.widget.ScrollerNumberPicker;
import com.selbetor.chatui.widget.UIToast;
import com.selbetor.model.domain.enumutil.CompanySettingConstant;
import com.selbetor.model.domain.model.AuthToken;
import com.selbetor.model.domain.model.CompanySetting;
import com.selbetor.model.domain.model.Doctor;
import com.selbetor.model.domain.model.ResultPassHelper;
import com.selbetor.model.interfaces.inter_other.SelbeTorCompanySet;
import com.selbetor.model.interfaces.inter_register.SelbeTorRecharge;
import com.selbetor.model.util.NetWorkService;

import java.util.ArrayList;

public class EditBankAccountActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout bankEditLayout;
    private LinearLayout bankInfoShowLayout;
    private EditText bankNum;//银行账号
    private TextView idCardNo;//身份证号
    private TextView bankName;//开户行
    private EditText userName;//开户人
    private Button saveBtn;//保存按钮
    private TextView showName;//银行卡账户名
    private TextView showNum;//银行卡账号
    /**
     * Reloaded from the application in onCreate, onResume and after an activity result;
     * updateDoctor changes it on the worker thread before sending it to the server.
     */
    private Doctor doctor;
    /**
     * Bank names handed to bankPicker; they must be loaded before initPopuWindow runs.
     */
    private ArrayList<String> bankInfos;

    private PopupWindow popupWindow;//popuWindow保存可提现银行

    private ScrollerNumberPicker bankPicker;  //bank

    private Button btn_cancle;  //取消
    private Button btn_ok;     //提交
    private InputMethodManager imm;  //修改输入法
    /**
     * Shared by the setting fetch and the card binding; it is created in initView, and every
     * handler case dismisses it before reporting.
     */
    private ProgressDialog progressDialog;

    /**
     * Message codes posted from worker threads to handler; they must stay distinct because
     * handleMessage switches on them.
     */
    private final int UPDATA_BANKINFO_SUCCESS = 9;
    private final int UPDATA_BANKINFO_FAIL = 10;
    private final int UPDATA_BANKINFO_VERIFY_INCONSISTENT = 11;//信息不一致
    private final int UPDATA_BANKINFO_VERIFY_FAIL = 12;
    private final int BANKINFO_CONFIGURE_SUCCESS = 13;
    private final int BANKINFO_CONFIGURE_FAIL = 14;

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATA_BANKINFO_SUCCESS:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(EditBankAccountActivity.this, "绑定银行卡成功", Toast.LENGTH_SHORT).show();
                    // On success msg.obj carries the doctor returned by the server; a null one
                    // closes the screen instead of redrawing it.
                    Doctor updatedDoctor = (Doctor) msg.obj;
                    if (updatedDoctor == null) {
                        Toast.makeText(EditBankAccountActivity.this, "请重新登录", Toast.LENGTH_SHORT).show();
                        finish();
                        break;
                    }
                    // Redrawing with a doctor that now has a bank account id switches from the
                    // edit form to the masked card display.
                    initData(updatedDoctor);
                    break;
                case UPDATA_BANKINFO_FAIL:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    isWait("绑定银行卡失败\n 请检查网络是否良好");
                    break;
                case UPDATA_BANKINFO_VERIFY_INCONSISTENT:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    isWait("绑定银行卡失败\n 信息不一致");
                    break;

                case UPDATA_BANKINFO_VERIFY_FAIL:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    // The reason is the value field of the server result, put into msg.obj by
                    // authBankName.
                    String errInfo = (String) msg.obj;
                    isWait("失败原因：\n" + errInfo);
                    break;
                case BANKINFO_CONFIGURE_SUCCESS:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    // Kept so that bankInfoSave and saveBankName read the same setting; a null
                    // object leaves the default label and the default checkType in force.
                    comSetting = (CompanySetting) msg.obj;
                    if (comSetting != null && comSetting.getValue().equals("4")) {
                        saveBtn.setText(R.string.next_step);
                    } else {
                        saveBtn.setText(R.string.save);
                    }
                    break;
                case BANKINFO_CONFIGURE_FAIL:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    isWait("失败原因：");
                    break;
            }
        }
    };
    /**
     * Starts as the "bala" intent extra; updateDoctor may replace it with the server balance, and
     * it is also passed on to BankPhoneVerifyActivity.
     */
    private String balance;
    private TextView title;
    private CompanySetting comSetting;
    /**
     * Verification type sent to checkBankCard; it is replaced by the parsed setting value on each
     * save and kept when that value is not a number.
     */
    private int checkType = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_account_edit);
        title = (TextView) findViewById(R.id.title_name);
        doctor = AppDoctorApplication.getInstance().getDoctor();
        balance = getIntent().getStringExtra("bala");
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Order matters: bankInfos must be filled before initPopuWindow gives them to the picker,
        // and initView creates progressDialog before getBankAuthConfigure shows it.
        initBankInfo();  //可提现银行
        initView();  //初始化控件
        initPopuWindow();  //初始化弹窗
        getBankAuthConfigure();//银行卡验证通道配置
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read again on every resume so that a changed or cleared doctor is picked up; a null
        // doctor closes the screen with a login prompt.
        doctor = AppDoctorApplication.getInstance().getDoctor();
        if (doctor == null) {
            finishALlDialog(this, "验证已过期，请重新登录");
            return;
        }
        userName.setText(doctor.getName());//为开户人赋值
        initData(doctor);//初始化数据
    }

    /**
     * 可提现银行
     */
    private void initBankInfo() {
        //银行简称
        bankInfos = (ArrayList<String>) CitycodeUtil.getSingleton().parseBankInfos(this);
    }

    private void initView() {
        bankEditLayout = (LinearLayout) findViewById(R.id.bank_edit_layout);
        bankInfoShowLayout = (LinearLayout) findViewById(R.id.bank_show_layout);
        bankNum = (EditText) findViewById(R.id.bankaccountsetting_edittext_card_num);
        idCardNo = (TextView) findViewById(R.id.bankaccountsetting_edittext_id_num);
        bankName = (TextView) findViewById(R.id.bankaccountsetting_edittext_bank_name);
        userName = (EditText) findViewById(R.id.bankaccountsetting_editext_name);
        saveBtn = (Button) findViewById(R.id.bankaccountsetting_button_save);
        showName = (TextView) findViewById(R.id.bank_show_name);
        showNum = (TextView) findViewById(R.id.bank_show_accountid);

        saveBtn.setOnClickListener(this);
        bankName.setOnClickListener(this);
        progressDialog = new ProgressDialog(EditBankAccountActivity.this);
        userName.setOnClickListener(this);
    }

    /**
     * With a stored bank account id the card is shown masked and the edit form is hidden;
     * otherwise the edit form and the save button are shown. The ID card number is masked when
     * present, and its field is greyed either way.
     */
    private void initData(Doctor doctor) {
        if (!TextUtils.isEmpty(doctor.getBankAccountId())) {
            title.setText("银行卡");
            bankEditLayout.setVisibility(View.GONE);
            bankInfoShowLayout.setVisibility(View.VISIBLE);
            //处理银行卡号
            String bankId = StringUtil.bankIdVisiable(doctor.getBankAccountId());
            showName.setText(doctor.getBankName());
            showNum.setText(bankId);
        } else {
            title.setText("添加银行卡");
            bankEditLayout.setVisibility(View.VISIBLE);
            bankInfoShowLayout.setVisibility(View.GONE);
            saveBtn.setVisibility(View.VISIBLE);
        }
        if (doctor.getIdCardNo() != null) {
            String maskedIdCardNo = StringUtil.inVisiable(doctor.getIdCardNo());
            idCardNo.setText(maskedIdCardNo);
        }
        idCardNo.setTextColor(getResources().getColor(R.color.gray_pressed));
    }

    /**
     * 界面点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Cancel only closes the wheel popup; the chosen bank name stays as it was.
            case R.id.wheel_cancel:
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    return;
                }
                break;

            case R.id.wheel_ok:
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                // Copies the wheel's current entry into the bank name field, which bankInfoSave
                // later reads and validates.
                String selectedBank = bankPicker.getSelectedText();
                bankName.setText(selectedBank);
                break;

            case R.id.bankaccountsetting_button_save:
                bankInfoSave();
                break;

            // The bank name field toggles the popup: a tap while it is open closes it; otherwise
            // the keyboard is hidden first so it does not cover the wheel shown at the bottom.
            case R.id.bankaccountsetting_edittext_bank_name:
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    return;
                } else {
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(bankName.getWindowToken(), 0);
                    }
                    popupWindow.showAtLocation(bankEditLayout, Gravity.BOTTOM, 0, 0);
                }
                break;
            case R.id.bankaccountsetting_editext_name:
                // Tapping the name field only shows a caution dialog; it does not stop the user
                // from editing.
                isWait("本APP只限绑定一张银行卡，请慎重填写。\n 如需更改请联系客服，给您生活造成不便请多包涵");
                break;
            default:
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without the "bank" extra counts as true, so any OK result with data switches to
        // the display layout using the application's current doctor.
        if (data != null && resultCode == RESULT_OK) {
            if (data.getBooleanExtra("bank", true)) {
                title.setText("银行卡");
                doctor = AppDoctorApplication.getInstance().getDoctor();
                bankEditLayout.setVisibility(View.GONE);
                bankInfoShowLayout.setVisibility(View.VISIBLE);
                //处理银行卡号
                String bankId = StringUtil.bankIdVisiable(doctor.getBankAccountId());
                showName.setText(doctor.getBankName());
                showNum.setText(bankId);
            }
        }
    }

    /**
     * 保存用户银行信息
     */
    public void bankInfoSave() {
        // Stops with a toast when there is no network, then checks the name, card number and bank
        // name in that order, stopping at the first empty one with a dialog.
        if (!CommonUtils.isNetWorkConnected(this)) {
            UIToast.showToast(this,"网络不可用",2);
            return;
        }
        String nameStr = userName.getText().toString().trim();//开户人
        String bankNameStr = bankName.getText().toString();//银行简称
        String bankNumStr = bankNum.getText().toString().trim();//银行卡号

        try {
            // 配置获取失败时沿用默认的验证类型
            if (comSetting != null) {
                // A value of "4" becomes checkType 4; a value that is not a number throws, and
                // checkType keeps what it held before.
                checkType = Integer.valueOf(comSetting.getValue());
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(nameStr)) {
            isWait("开户人姓名为空");
            return;
        }
        if (TextUtils.isEmpty(bankNumStr)) {
            isWait("银行卡号为空");
            return;
        }
        if (TextUtils.isEmpty(bankNameStr)) {
            isWait("开户行为空");
            return;
        }
        // The card number is looked up to a bank description, and the part before "·" is compared
        // with the chosen bank. For example, a lookup giving "A·B" against a chosen "C" opens the
        // confirmation dialog, while a match or an unknown card goes straight to saving.
        String bankType = BankUtil.getNameOfBank(bankNumStr);
        if (!TextUtils.isEmpty(bankType)) {
            String[] bankTypes = bankType.split("·");//截取
            if (!bankTypes[0].equals(bankNameStr)) {
                isGoSaveBankInfo(bankNumStr, bankNameStr, nameStr);
            } else {
                saveBankName(bankNumStr, bankNameStr, nameStr);
            }
        } else {
            saveBankName(bankNumStr, bankNameStr, nameStr);
        }
    }

    /**
     * Confirm goes on to saveBankName with the same values, while the other button only closes the
     * dialog so the user can edit. The dialog cannot be cancelled, so one of the two buttons must
     * be pressed.
     */
    public void isGoSaveBankInfo(final String bankNumStr, final String bankNameStr, final String nameStr) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("友情提示");
        builder.setMessage("您是否确认输入的卡号和开户行相对应");
        builder.setPositiveButton("确认", (DialogInterface dialog, int which) -> {
                    saveBankName(bankNumStr, bankNameStr, nameStr);
                }
        )
                .setNegativeButton("修改", (DialogInterface dialog, int which) -> {
                    dialog.dismiss();
                });
        builder.setCancelable(false);
        builder.show();
    }

    private void saveBankName(String bankNumStr, String bankNameStr, String nameStr) {
        // Same test the handler uses for the button label: the value "4" passes the entered data,
        // doctor and balance to BankPhoneVerifyActivity. Any other value, or no setting, checks
        // the card here against the doctor's ID card number.
        if (comSetting != null && comSetting.getValue().equals("4")) {
            Intent intent = new Intent(this, BankPhoneVerifyActivity.class);
            intent.putExtra("bankId", bankNumStr);
            intent.putExtra("bankName", bankNameStr);
            intent.putExtra("name", nameStr);
            intent.putExtra("doc", doctor);
            intent.putExtra("bala", balance);
            startActivity(intent);
        } else {
            authBankName(nameStr, bankNumStr,
                    bankNameStr, doctor.getIdCardNo());//认证
        }
    }

    /**
     * 保存银行账户信息
     *
     * @param bankAccountName
     */
    private void authBankName(final String bankAccountName, final String bankId, final String bankname,
                              final String idCardNo) {
        // The dialog stays up until a handler case dismisses it; each path of the worker thread
        // below ends by posting one message.
        progressDialog.setMessage("正在绑定银行卡...");
        progressDialog.show();
        new Thread(() -> {
            try {
                //刷新token
                AuthToken token = CommonUtils.refreshToken();
                if (token == null) {
                    handler.sendEmptyMessage(UPDATA_BANKINFO_FAIL);
                    return;
                }
                ResultPassHelper result = NetWorkService.createByteApi(SelbeTorRecharge.class,
                        HXPreferenceUtils.getInstance().getServerHost())
                        .checkBankCard("Bearer " + token.getAccess_token(),
                                checkType, bankAccountName, bankId, idCardNo, null);
                if (result == null) {
                    handler.sendEmptyMessage(UPDATA_BANKINFO_FAIL);
                } else if (result.getName().equals("success") && result.getValue().equals("fail")) {
                    handler.sendEmptyMessage(UPDATA_BANKINFO_VERIFY_INCONSISTENT);
                } else if (!result.getName().equals("success")) {
                    Message msg = handler.obtainMessage(UPDATA_BANKINFO_VERIFY_FAIL);
                    msg.obj = result.getValue();
                    handler.sendMessage(msg);
                } else {
                    //再次更新bean对象信息
                    updateDoctor(bankAccountName, bankId, bankname);
                }
            } catch (Exception e) {
                e.printStackTrace();
                handler.sendEmptyMessage(UPDATA_BANKINFO_FAIL);
            }
        }).start();
    }

    /**
     * Called only after the check passes; the account holder name is also written as the doctor's
     * own name.
     */
    private void updateDoctor(String bankAccountName, String bankId, String bankname) {
        // 认证成功再更新bean对象信息
        doctor.setName(bankAccountName); // 账户开户名
        doctor.setBankName(bankname);
        doctor.setBankAccountName(bankAccountName); // 开户人
        doctor.setBankAccountId(bankId); // 银行卡id
        // Prefer the balance from the server. Fall back to the "bala" intent extra, and without
        // one keep the doctor's own balance. A value that doesn't parse makes Double.valueOf
        // throw, and authBankName's catch turns that into UPDATA_BANKINFO_FAIL.
        ResultPassHelper balanceResult = UIHelper.getDoctorBalance(doctor.getIdCardNo());
        if (balanceResult != null && balanceResult.getValue() != null) {
            balance = balanceResult.getValue();
        }
        if (balance != null) {
            doctor.setBalance(Double.valueOf(balance));
        }
        // The handler redraws from the doctor the server returns, not from the one changed here; a
        // null return is reported as a failure.
        Doctor updatedDoctor = UIHelper.updateDoctor(doctor);
        if (updatedDoctor != null) {
            Message msg = handler.obtainMessage(UPDATA_BANKINFO_SUCCESS);
            msg.obj = updatedDoctor;
            handler.sendMessage(msg);
        } else {
            handler.sendEmptyMessage(UPDATA_BANKINFO_FAIL);
        }
    }

    public void back(View v) {
        this.finish();
    }

    /**
     * 初始化popUpWindow
     */
    @SuppressLint("InflateParams")
    private void initPopuWindow() {
        // Inflated without a parent, so the popup sets the size: full width and the height of its
        // content.
        View view = this.getLayoutInflater().inflate(R.layout.bottom_single_wheel, null);
        popupWindow = new PopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable is set so that the focusable popup can be dismissed by touches
        // outside it.
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.animation);

        btn_cancle = (Button) view.findViewById(R.id.wheel_cancel);
        btn_ok = (Button) view.findViewById(R.id.wheel_ok);
        // Both wheel buttons go to this activity's onClick, which tells them apart by id.
        btn_cancle.setOnClickListener(this);
        btn_ok.setOnClickListener(this);
        bankPicker = (ScrollerNumberPicker) view.findViewById(R.id.wheel_single);
        bankPicker.setData(bankInfos);
        // Starts on the first bank, so bankInfos must already be filled.
        bankPicker.setDefault(0);
    }

    /**
     * The token refresh and the setting fetch run off the UI thread. A missing token posts
     * BANKINFO_CONFIGURE_FAIL; otherwise the setting, which may be null, is posted as success.
     */
    public void getBankAuthConfigure() {
        progressDialog.setMessage("正在获取数据...");
        progressDialog.show();
        new Thread(() -> {
                    AuthToken token = CommonUtils.refreshToken();
                    if (token == null) {
                        handler.sendEmptyMessage(BANKINFO_CONFIGURE_FAIL);
                        return;
                    }
                    CompanySetting setting = NetWorkService.createApi(SelbeTorCompanySet.class,
                            HXPreferenceUtils.getInstance().getServerHost())
                            .getByShortName("Bearer " + token.getAccess_token(), CompanySettingConstant.bankCardRealnameCheck.name());
                    Message msg = handler.obtainMessage(BANKINFO_CONFIGURE_SUCCESS);
                    msg.obj = setting;
                    handler.sendMessage(msg);
                }
        ).start();
    }
}
