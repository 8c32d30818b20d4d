/*
 * Shows a patient's profile and opens that patient's ECG data and image screens. The patient comes
 * from the "patient" intent extra. When that extra is absent and the network is up,
 * GetRegiUserRequest fetches the patient in the background using the "id" extra and stores it in
 * the patient field. Every button in onClick needs that field set before it will navigate. While
 * the screen is resumed it listens to NoticeMessageObserver, and a notice carrying an Order whose
 * id matches the "orderId" extra returns that order as the result and closes the screen.
 */
package com.selbetor.chatui.activity.chat;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.selbetor.chatui.R;
import com.selbetor.chatui.activity.BaseActivity;
import com.selbetor.chatui.activity.data.SearchECGDataActivity;
import com.selbetor.chatui.observer.NoticeMessageObserver;
import com.selbetor.chatui.utils.CommonUtils;
import com.selbetor.chatui.utils.StringUtil;
import com.selbetor.chatui.utils.UIHelper;
import com.selbetor.chatui.widget.LoadingDialog;
import com.selbetor.chatui.widget.UIToast;
import com.selbetor.model.domain.enumutil.Gender;
import com.selbetor.model.domain.model.Order;
import com.selbetor.model.domain.model.Patient;
import com.selbetor.model.domain.model.RegisteredUser;

import java.util.Observable;
import java.util.Observer;

/**
 * 病人资料显示
 */
public class PatientInfoActivity extends BaseActivity implements View.OnClickListener, Observer {
    private TextView name;// 名字
    private TextView phone;// 电话
    private TextView height;// 身高
    private TextView weight;// 体重
    private TextView blood;// 血型
    private TextView med_hos;// 病史
    private TextView age;// 年龄
    private TextView gender;// 性别
    private Button normalBtn;// 普通图片按钮
    private Button ecgInfoBtn;// 心电背影信息按钮
    private Button ecgImgBtn;// 心电图片
    // 消息框弹窗
    private LoadingDialog loaDialog;

    //患者id
    private String regiUserId;
    //患者对象
    private Patient patient;


    //  订单id
    private Long orderId;


    /**
     * The extras are read before initView, which uses the patient extra to decide whether a fetch
     * is needed. The network check afterwards only shows a toast, since initView already skipped
     * the fetch when offline.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_patient_info);
        loaDialog = new LoadingDialog(this);
        patient = (Patient) getIntent().getSerializableExtra("patient");
        regiUserId = getIntent().getStringExtra("id");
        // An absent extra leaves orderId null, which makes update ignore every notice.
        orderId = (Long) getIntent().getSerializableExtra("orderId");
        initView();
        if (!CommonUtils.isNetWorkConnected(this)) {
            // 网络二次判断
            UIToast.showToast(this, "网络不可用", 2);
            return;
        }

    }

    protected void initView() {
        // 标题
        TextView titleV = (TextView) findViewById(R.id.title_name);
        titleV.setText("患者基本资料");

        name = (TextView) findViewById(R.id.patient_info_name);
        phone = (TextView) findViewById(R.id.patient_info_phone);
        height = (TextView) findViewById(R.id.patient_info_height);
        weight = (TextView) findViewById(R.id.patient_info_weight);
        blood = (TextView) findViewById(R.id.patient_info_blood);
        med_hos = (TextView) findViewById(R.id.patient_info_medhos);
        age = (TextView) findViewById(R.id.patient_info_age);
        gender = (TextView) findViewById(R.id.patient_info_gender);
        normalBtn = (Button) findViewById(R.id.patient_info_normalimg);
        ecgImgBtn = (Button) findViewById(R.id.patient_info_ecgimg);
        ecgInfoBtn = (Button) findViewById(R.id.patient_info_ecg);

        // With no passed patient and no network, the text views keep whatever the layout set, no
        // request is made, and the buttons answer with a re-login toast.
        if (patient != null) {
            initPatient(patient);
        } else {
            if (CommonUtils.isNetWorkConnected(this)) {
                // 没有传入患者对象时，请求网络获取患者对象
                new GetRegiUserRequest().execute(regiUserId);
            }
        }

        normalBtn.setOnClickListener(this);
        ecgImgBtn.setOnClickListener(this);
        ecgInfoBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // All three buttons share the same gate: first network availability, then a loaded
        // patient. A failed check shows a toast and returns without starting anything.
        switch (v.getId()) {
            case R.id.patient_info_ecg:
                if (!CommonUtils.isNetWorkConnected(this)) {
                    // 网络二次判断
                    UIToast.showToast(this, "网络不可用", 2);
                    return;
                } else {
                    if (patient == null) {
                        Toast.makeText(this, "请重新登录", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    intent = new Intent(PatientInfoActivity.this, SearchECGDataActivity.class);
                    // The ECG data search gets the patient's ID card number under the "patientId"
                    // name, plus the display name.
                    intent.putExtra("patientId", patient.getIdCardNo());
                    intent.putExtra("name", patient.getName());
                    startActivity(intent);
                }
                break;
            case R.id.patient_info_normalimg:
                if (!CommonUtils.isNetWorkConnected(this)) {
                    // 网络二次判断
                    UIToast.showToast(this, "网络不可用", 2);
                    return;
                } else {
                    if (patient == null) {
                        Toast.makeText(this, "请重新登录", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    intent = new Intent(PatientInfoActivity.this, PatientIMGActivity.class);
                    // PatientIMGActivity receives the whole patient plus a type string, "normal"
                    // here and "ecg" for the ECG image button.
                    intent.putExtra("type", "normal");
                    intent.putExtra("patient", patient);
                    startActivity(intent);
                }
                break;
            case R.id.patient_info_ecgimg:
                if (!CommonUtils.isNetWorkConnected(this)) {
                    // 网络二次判断
                    UIToast.showToast(this, "网络不可用", 2);
                    return;
                } else {
                    if (patient == null) {
                        Toast.makeText(this, "请重新登录", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    intent = new Intent(PatientInfoActivity.this, PatientIMGActivity.class);
                    intent.putExtra("type", "ecg");
                    intent.putExtra("patient", patient);
                    startActivity(intent);
                }
                break;

        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 注册观察者类
        NoticeMessageObserver.getInstance().addObserver(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        NoticeMessageObserver.getInstance().deleteObserver(this);

    }

    /**
     * Fills the text views from a Patient. Height and weight are written only when positive, so a
     * zero leaves the view unchanged; for example, height 170 shows "170 cm". Any gender other
     * than male, null included, shows as female.
     */
    private void initPatient(Patient patient) {
        // 填充 ui
        name.setText(patient.getName());
        phone.setText(patient.getCellPhone());
        if (patient.getHeight() > 0) {
            height.setText(patient.getHeight() + " cm");
        }
        if (patient.getWeight() > 0) {
            weight.setText(patient.getWeight() + " kg");
        }

        if (patient.getBloodType() != null) {
            blood.setText(patient.getBloodType().name() + " 型");
        }
        age.setText(StringUtil.getAge(patient.getDateOfBirth()) + " 岁");

        if (patient.getGender() == Gender.male) {
            gender.setText(" 男");
        } else {
            gender.setText(" 女");
        }
        // The phone text is set a second time through string concatenation, so a null number
        // appears as the text "null" rather than blank.
        phone.setText(patient.getCellPhone() + "");
        if (patient.getMedicalHistory() != null) {
            // Every literal "null" substring is removed from the history text, so "nullcough"
            // shows as "cough".
            med_hos.setText("" + patient.getMedicalHistory().replace("null", ""));
        }


    }

    private void initRegiUser(RegisteredUser user) {
        // 填充注册用户数据
        name.setText(user.getName());
        phone.setText(user.getCellPhone());
        height.setText(user.getHeight() + " cm");
        weight.setText(user.getWeight() + " kg");

        if (user.getBloodType() != null) {
            blood.setText(user.getBloodType().name() + " 型");
        }

        if (user.getGender().ordinal() == Gender.male.ordinal()) {
            gender.setText(" 男");
        } else {
            gender.setText(" 女");
        }
        if (user.getDateOfBirth() != null) {
            age.setText(StringUtil.getAge(user.getDateOfBirth()));
        }
        phone.setText(user.getCellPhone() + "");
        if (user.getMedicalHistory() != null) {
            med_hos.setText("" + user.getMedicalHistory().replace("null", ""));
        }

    }

    /**
     * 返回
     *
     * @param v：返回的控件
     */
    public void back(View v) {
        finish();
    }

    /**
     * Called by NoticeMessageObserver for each notice. Only an Order whose id equals orderId
     * matters: it is returned as the "order" extra with RESULT_OK and the screen finishes. Any
     * other data, or a missing orderId, is ignored.
     */
    @Override
    public void update(Observable observable, Object data) {

        if (orderId == null) {
            return;
        }

        if (observable instanceof NoticeMessageObserver && data instanceof Order) {

            Order order = (Order) data;

            // equals compares the Long values, so separately boxed copies of the same id still
            // match.
            if (order.getId().equals(orderId)) {

                Intent intent = new Intent();
                intent.putExtra("order", order);
                setResult(RESULT_OK, intent);
                finish();
            }

        }

    }

    /**
     * 获取患者对象
     */
    private class GetRegiUserRequest extends AsyncTask<String, Void, Patient> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is shown on the UI thread before the fetch and dismissed in onPostExecute
            // whatever the result.
            loaDialog.setLoadText("正在获取信息...");
            loaDialog.show();
        }

        @Override
        protected Patient doInBackground(String... params) {

            // Runs off the UI thread; params[0] is the regiUserId passed to execute.
            return UIHelper.getPatientByIdCardNo(params[0]);
        }

        @Override
        protected void onPostExecute(Patient result) {
            if (loaDialog != null && loaDialog.isShowing()) {
                loaDialog.dismiss();
            }

            // On a null result the patient field stays null, so the buttons keep refusing to
            // navigate.
            if (result == null) {
                UIToast.showToast(PatientInfoActivity.this, "没有查询到数据", 1);
            } else {
                // Storing the result makes the patient available to onClick, not only to the
                // display.
                patient = result;
                initPatient(result);
            }


        }

    }
}
