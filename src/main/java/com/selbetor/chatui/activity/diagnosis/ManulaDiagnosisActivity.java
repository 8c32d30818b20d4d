/*
 * Shows one ECG record fetched from the server by id, draws three of its twelve leads at a time,
 * and lets a doctor submit a conclusion, a category and advice for it. onCreate reads the intent
 * extras, marks the linked notification read and starts GetECGDataService, whose result reaches
 * updateView; that method unpacks and resamples every lead into the per-lead arrays that setPoints
 * hands to the wave view. The lead-group and version fields are shared by onClick, setViewColor
 * and setPoints, so a tab tap or gain change only redraws from arrays already filled. Submission
 * picks one of three upload tasks by the Regular_Check extra, and a non-null reply ends in a
 * dialog whose button closes the screen.
 */
package com.selbetor.chatui.activity.diagnosis;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.selbetor.chatui.AppDoctorApplication;
import com.selbetor.chatui.R;
import com.selbetor.chatui.activity.BaseFragmentActivity;
import com.selbetor.chatui.adapter.AdviceAdapter;
import com.selbetor.chatui.db.AppNotificationMessageDao;
import com.selbetor.chatui.utils.CommonUtils;
import com.selbetor.chatui.utils.HXPreferenceUtils;
import com.selbetor.chatui.utils.ToastUtil;
import com.selbetor.chatui.widget.LineIntReadView;
import com.selbetor.chatui.widget.LoadingDialog;
import com.selbetor.chatui.widget.UIToast;
import com.selbetor.model.domain.enumutil.NotificationMesageStatus;
import com.selbetor.model.domain.enumutil.NotifyDoctorAskStatus;
import com.selbetor.model.domain.model.AppNotificationMessage;
import com.selbetor.model.domain.model.AuthToken;
import com.selbetor.model.domain.model.Doctor;
import com.selbetor.model.domain.model.ECGData;
import com.selbetor.model.domain.model.ResultPassHelper;
import com.selbetor.model.interfaces.inter_other.SelbeTorECGData;
import com.selbetor.model.util.DataUtil;
import com.selbetor.model.util.ECGDataUtil;
import com.selbetor.model.util.NetWorkService;
import com.selbetor.model.util.SampleDot;
import com.selbetor.model.util.ZipUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 通过获取ecgdata  id来获取
 * result: 心电分析  classify: 心率心律
 *
 */
public class ManulaDiagnosisActivity extends BaseFragmentActivity implements View.OnClickListener {


    /**
     * Label views for the four lead-group tabs; initView replaces this array with the four found
     * views in tab order, so index i-1 belongs to lead group i in setViewColor.
     */
    private TextView[] ecgNames = new TextView[4];//四个导联名称
    /**
     * Template advice texts from the ecgdata_advice resource; the advice dialog appends the
     * entries whose positions are checked, so those positions must stay within this array's
     * length.
     */
    private String[] adviceStr; //建议模板的string数组

    private AdviceAdapter adviceAdapter; //心电图建议模板adapter

    private ECGData ecgData;
    private Doctor doctor;

    /**
     * Chooses the submit path in onClick: "yes" and "yes_free" go to
     * UploadRegularDiagnosisResultService with type 1 and 2, "no" goes to
     * UploadDiagnosisResultService; any other value makes the submit button do nothing after
     * validation.
     */
    private String Regular_Check;//用于区分是发起图（不用发送推送给患者）还是从常规和免费来的图


    /****************************************** 心电数据 **********************************************/
    private static final int LEADNUM = 12;
    /**
     * Input rate of the stored waveforms, given to every SampleDot; at this rate ten seconds of
     * wave is 500 × 10 = 5000 source samples.
     */
    private static final int ECG_SAMPLE_RATE = 500;


    /**
     * Holds the submitted conclusion and category under key "0"; onClick fills it just before
     * ECGDataUtil.encodeResult turns it into the upload string.
     */
    ECGDataUtil.ECGDataResultHelper ecgResultHelper;


    /****************************************** 心电数据绘图 **********************************************/

    private SampleDot[] sampleDot;

    /**
     * Local notification this report was opened from; its ask status decides whether submit is
     * refused and whether back() closes the screen, and it is set to ASK after a successful
     * upload.
     */
    private AppNotificationMessage notifyMessage;

    /**
     * Lead group 1 to 4 chosen by the tabs; setPoints draws I/II/III for 1, aVR/aVL/aVF for 2,
     * V1–V3 for 3 and V4–V6 for 4, and setViewColor highlights the same group.
     */
    private int ECGData_Show_Leads = 1;//当前显示的导联组，1为I II III
    /**
     * Picks which array set setPoints draws: 0 the short arrays, 1 the int arrays. updateView
     * changes it only for record versions 0 and 1, so any other version keeps the current value.
     */
    private int ECGData_Version = 1;//心电数据版本号，0为老版本，1为新版本

    /**
     * Resampled lead waves, one int and one short array per lead; updateView fills only the set
     * matching the record version, and setPoints reads that same set.
     */
    private int vfInt[];
    private short vfshort[];

    private int vlInt[];
    private short vlshort[];

    private int vrInt[];
    private short vrshort[];

    private int v1Int[];
    private short v1short[];

    private int v2Int[];
    private short v2short[];

    private int v3Int[];
    private short v3short[];

    private int v4Int[];
    private short v4short[];

    private int v5Int[];
    private short v5short[];

    private int v6Int[];
    private short v6short[];

    private int viInt[];
    private short vishort[];

    private int viiInt[];
    private short viishort[];

    private int viiiInt[];
    private short viiishort[];


    //手机屏幕宽度大于800的高分辨率的屏幕去进行高分辨率的采样
    private int DESTINATION_SAMPLE_RATE = 125;// 目的采样率，默认125Hz

    /****************************************** 心电数据绘图 滤波情况 **********************************************/
    private TextView flpTV, fhpTV, waveGainTV;//flp fhp 滤波情况  wg 波增益

    /****************************************** 心电数据分析结果 **********************************************/
    private TextView hr, ecgClass, ecgResult, pr, qrs, qtqtc, pqrst, rv5sv1, rv5_sv1; //ecgDataJson 中每一项的提示

    //建议，同意看图按钮
    private Button agreeBtn, adviceBtn;//agreeBtn 提交诊断结果  adviceBtn 心电模板对话框

    private EditText dialogAdvicET; //在对话框里加号添加的 建议文本框 dialog
    private TextView recommend; // 心电诊断建议

    //aVR aVL aVF或 I II III导联选择
    private LineIntReadView lineIntReadView;

    /**
     * Tab labels for the four lead groups, recoloured by setViewColor through ecgNames.
     */
    private TextView ecgBtn1, ecgBtn2, ecgBtn3, ecgBtn4;

    /**
     * Coloured bars under the tabs; setViewColor paints the selected one with title_back_color and
     * the rest white.
     */
    private View leadBG1, leadBG2, leadBG3, leadBG4;

    /**
     * Clickable tab containers; their ids select lead groups 1 to 4 in onClick.
     */
    private LinearLayout leadLyt1, leadLyt2, leadLyt3, leadLyt4;

    /**
     * Names shown beside the three drawn traces, rewritten by setPoints for each lead group.
     */
    private TextView leadName1, leadName2, leadName3;

    private View[] leadBGviews;

    //波增益 RadioGroup
    private RadioGroup ecgWGRadioGroup;
    private RadioButton ecg_wg10;

    //标题头
    private TextView titleName;

    /**
     * Non-cancelable progress dialog shared by the fetch and upload tasks; each task shows it in
     * onPreExecute and closes it in onPostExecute.
     */
    private LoadingDialog loaDialog;



    private boolean notify;


    /**
     * Resamples one lead from the source rate to DESTINATION_SAMPLE_RATE with that lead's own
     * SampleDot. The input is copied into a fresh buffer, the output buffer holds ten seconds at
     * the target rate (1250 samples at 125 Hz, 2500 at 250 Hz), and SnapshotSample's return value
     * rc is taken as the number of samples written, so the result is trimmed to rc entries.
     */
    private int[] sampleReadEcgData(int[] samples, int leadIndex) {


        int size = samples.length;

        int[] src = new int[size];
        int[] des = new int[DESTINATION_SAMPLE_RATE * 10];  //  Read 10 second's buffer

        for (int i = 0; i < size; i++)
            src[i] = samples[i];


        // leadIndex picks the SampleDot built for this lead in onCreate; updateView passes 0 to 11
        // in the fixed order aVF, aVL, aVR, V1–V6, I, II, III.
        int rc = sampleDot[leadIndex].SnapshotSample(src, src.length, des, DESTINATION_SAMPLE_RATE * 10);

        // rc is used directly as an array length, so it must lie between 0 and the destination
        // buffer size.
        int[] desBuf = new int[rc];

        for (int i = 0; i < rc; i++)
            desBuf[i] = des[i];

        return desBuf;
    }

    /**
     * Same resampling as the int overload, used for version-0 records: shorts are widened to int
     * for SnapshotSample and each output sample is cast back to short, which keeps only its low 16
     * bits if a value exceeds the short range.
     */
    private short[] sampleReadEcgData(short[] samples, int leadIndex) {


        int size = samples.length;

        int[] src = new int[size];
        int[] des = new int[DESTINATION_SAMPLE_RATE * 10];  //  Read 10 second's buffer

        for (int i = 0; i < size; i++)
            src[i] = samples[i];


        int rc = sampleDot[leadIndex].SnapshotSample(src, src.length, des, DESTINATION_SAMPLE_RATE * 10);

        short[] desBuf = new short[rc];

        for (int i = 0; i < rc; i++)
            desBuf[i] = (short) des[i];

        return desBuf;

    }

    /**
     * Sets up the screen, chooses the resampling rate, reads the intent extras and starts the
     * fetch. The order matters: the layout must be set before initView looks up views, and the
     * twelve SampleDot instances must exist before a fetched record reaches updateView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //不弹出软件盘
        this.setContentView(R.layout.activity_manual_diagnosis);
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


        titleName = (TextView) findViewById(R.id.title_name);
        titleName.setText("心电分析报告");

        // Current doctor from the application; its id card number is the doctor id sent with every
        // upload.
        doctor = AppDoctorApplication.getInstance().getDoctor();

        loaDialog = new LoadingDialog(this);
        // The loading dialog cannot be dismissed by the user, so it stays until a task's
        // onPostExecute or updateView closes it.
        loaDialog.setCancelable(false);

        //获取心电诊断模板
        adviceStr = getResources().getStringArray(R.array.ecgdata_advice);

        initView();


        ecgResultHelper = new ECGDataUtil.ECGDataResultHelper();

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // At a screen width of 800 pixels or less the wave is resampled to 125 Hz; above that, to
        // 250 Hz.
        int screenWidth = dm.widthPixels;
        if (screenWidth <= 800) {
            DESTINATION_SAMPLE_RATE = 125;
        } else if (screenWidth > 800) {
            //大于800采用250Hz的采样率
            DESTINATION_SAMPLE_RATE = 250;
        }

        // One SampleDot per lead, all built with the rate chosen above; this must follow the
        // screen-width check because the target rate is passed to each constructor.
        sampleDot = new SampleDot[LEADNUM];

        for (int i = 0; i < LEADNUM; i++)
            sampleDot[i] = new SampleDot(ECG_SAMPLE_RATE, DESTINATION_SAMPLE_RATE);

        // Gain value 2 is the 10 mm/mV setting, as the radio listener below shows.
        lineIntReadView.setWaveGain(2);//初始10

        //获取参数
        Regular_Check = getIntent().getStringExtra("Regular_Check");
        notify = getIntent().getBooleanExtra("notify", false);
        // Without a network the screen stays empty: this return also skips the fetch, the
        // notification update, the gain listener and setViewColor below.
        if (!CommonUtils.isNetWorkConnected(this)) {
            UIToast.showToast(this, "网络不可用", 2);
            return;
        }


        //初始化数据
        String ecgDataId = getIntent().getStringExtra("ecgDataId");
        String messageId = getIntent().getStringExtra("messageId");
        // No fetch happens when the ecgDataId extra is absent or empty; ecgData then stays null
        // and submitting reports empty data.
        if (!TextUtils.isEmpty(ecgDataId)) {
            // Long.valueOf throws NumberFormatException when the extra is not a decimal number.
            Long id = Long.valueOf(ecgDataId);
            // The fetch runs in the background and its result arrives later through onPostExecute,
            // so the lines below run before any data is shown.
            new GetECGDataService().execute(id);
            //加载数据

            notifyMessage = AppNotificationMessageDao.getIntance().getMsgById(messageId);
            // The linked notification is marked READ and written back, then read again so the
            // field holds the stored copy.
            notifyMessage.setStatus(NotificationMesageStatus.READ);
            AppNotificationMessageDao
                    .getIntance()
                    .updateMessage(notifyMessage)
            ;
            notifyMessage = AppNotificationMessageDao.getIntance().getMsgById(messageId);

        }


        //设置按钮 默认选中10
        ecg_wg10.setChecked(true);

        // ecg_wg10 was checked before the listener below is registered, so that check applied no
        // gain; these two lines set the 10 mm/mV state by hand.
        lineIntReadView.setWaveGain(2);

        waveGainTV.setText("10mm/mv");

        //改变波形增益通知
        ecgWGRadioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            // Each choice sets a gain value and its label, then calls setPoints so the current
            // lead group is redrawn: 5 mm/mV uses 4, 10 mm/mV uses 2 and 20 mm/mV uses 1.
            if (checkedId == R.id.ecgfiledetail_wg5) {
                ManulaDiagnosisActivity.this.lineIntReadView.setWaveGain(4);
                ManulaDiagnosisActivity.this.waveGainTV.setText("5mm/mv");
                setPoints();
            }

            if (checkedId == R.id.ecgfiledetail_wg10) {
                ManulaDiagnosisActivity.this.lineIntReadView.setWaveGain(2);
                ManulaDiagnosisActivity.this.waveGainTV.setText("10mm/mv");
                setPoints();
            }
            if (checkedId == R.id.ecgfiledetail_wg20) {
                ManulaDiagnosisActivity.this.lineIntReadView.setWaveGain(1);
                ManulaDiagnosisActivity.this.waveGainTV.setText("20mm/mv");
                setPoints();
            }
        });


        // Highlights lead group 1, the starting value of ECGData_Show_Leads.
        setViewColor();

    }


    /**
     * 加载布局文件
     */
    private void initView() {

        // All views are looked up here once; onCreate must call this before touching
        // lineIntReadView or ecg_wg10.
        ecgWGRadioGroup = (RadioGroup) this.findViewById(R.id.ecg_wgr);

        ecg_wg10 = (RadioButton) this.findViewById(R.id.ecgfiledetail_wg10);

        flpTV = (TextView) findViewById(R.id.ecgfiledetail_flp);

        fhpTV = (TextView) findViewById(R.id.ecgfiledetail_fhp);

        waveGainTV = (TextView) findViewById(R.id.ecgfiledetail_wg);

        ecgClass = (TextView) findViewById(R.id.ecgfiledetail_type);

        ecgResult = (TextView) findViewById(R.id.ecgfiledetail_result);

        hr = (TextView) findViewById(R.id.ecgfiledetail_hr);

        pr = (TextView) findViewById(R.id.ecgfiledetail_pr);

        qrs = (TextView) findViewById(R.id.ecgfiledetail_qrs);

        qtqtc = (TextView) findViewById(R.id.ecgfiledetail_qtqtc);

        pqrst = (TextView) findViewById(R.id.ecgfiledetail_pqrst);

        rv5sv1 = (TextView) findViewById(R.id.ecgfiledetail_rv5sv1);

        rv5_sv1 = (TextView) findViewById(R.id.ecgfiledetail_rv5_sv1);

        ecgBtn1 = (TextView) findViewById(R.id.ecgfiledetail_lead1);

        ecgBtn2 = (TextView) findViewById(R.id.ecgfiledetail_lead2);

        ecgBtn3 = (TextView) findViewById(R.id.ecgfiledetail_lead3);

        ecgBtn4 = (TextView) findViewById(R.id.ecgfiledetail_lead4);


        leadBG1 = findViewById(R.id.ecgfiledetail_leadbv1);
        leadBG2 = findViewById(R.id.ecgfiledetail_leadbv2);
        leadBG3 = findViewById(R.id.ecgfiledetail_leadbv3);
        leadBG4 = findViewById(R.id.ecgfiledetail_leadbv4);


        leadLyt1 = (LinearLayout) findViewById(R.id.ecgfiledetail_leadlyt1);
        leadLyt2 = (LinearLayout) findViewById(R.id.ecgfiledetail_leadlyt2);
        leadLyt3 = (LinearLayout) findViewById(R.id.ecgfiledetail_leadlyt3);
        leadLyt4 = (LinearLayout) findViewById(R.id.ecgfiledetail_leadlyt4);

        lineIntReadView = (LineIntReadView) findViewById(R.id.ecgfiledetail_wave);

        leadName1 = (TextView) findViewById(R.id.ecgfiledetail_name1);
        leadName2 = (TextView) findViewById(R.id.ecgfiledetail_name2);
        leadName3 = (TextView) findViewById(R.id.ecgfiledetail_name3);


        hr = (TextView) findViewById(R.id.ecgfiledetail_hr);
        ecgClass = (TextView) findViewById(R.id.ecgfiledetail_type);
        ecgResult = (TextView) findViewById(R.id.ecgfiledetail_result);


        // 绑定监听器
        leadLyt1.setOnClickListener(this);
        // The four tab containers and the two buttons below all report to this activity's onClick,
        // which tells them apart by view id.
        leadLyt2.setOnClickListener(this);
        leadLyt3.setOnClickListener(this);
        leadLyt4.setOnClickListener(this);


        // Built in tab order so that index i-1 matches lead group i in setViewColor.
        leadBGviews = new View[]{
                leadBG1,
                leadBG2,
                leadBG3,
                leadBG4};

        ecgNames = new TextView[]{
                ecgBtn1,
                ecgBtn2,
                ecgBtn3,
                ecgBtn4};

        agreeBtn = (Button) findViewById(R.id.diagnosis_agree_btn);
        // Advice text; the advice dialog overwrites it and submit reads it trimmed.
        recommend = (TextView) findViewById(R.id.diagnosis_ecg_report_commend);
        adviceBtn = (Button) findViewById(R.id.diagnosis_ecg_report_advice);
        //设置可以滚动
        recommend.setMovementMethod(ScrollingMovementMethod.getInstance());

        //绑定到按钮监听器
        agreeBtn.setOnClickListener(this);
        adviceBtn.setOnClickListener(this);

    }

    /**
     * Fills the measurement labels and resamples all twelve leads, then draws the current group.
     * It is called from GetECGDataService.onPostExecute, which AsyncTask runs on the main thread,
     * so the unzipping and resampling run there too.
     */
    private void updateView() {


        // An exception anywhere in this block stops the remaining steps, but the dialog dismissal
        // and setPoints after it still run, drawing whatever arrays were filled.
        try {
            fhpTV.setText(ecgData.getFhp());
            flpTV.setText(ecgData.getFlp());


            hr.setText(ecgData.getHeartRate() + "bpm");
            pr.setText(ecgData.getPr() + " ms");// PR 间期
            qrs.setText(ecgData.getQrs() + " ms");//QRS时限

            qtqtc.setText(ecgData.getQt() + "/" + ecgData.getQtc() + " ms");//QT/QTC
            pqrst.setText(ecgData.getPaxis() + "/" + ecgData.getQrsaxis() + "/" + ecgData.getTaxis() + " °");//电轴 P/QRS/T (°)
            rv5sv1.setText(ecgData.getRv5() + "/" + ecgData.getSv1() + " mV");

            ecgResult.setText(ECGDataUtil.getResultByJson(ecgData.getAutoDiagnosisResult()));//分析结果
            ecgClass.setText(ECGDataUtil.getClassByJson(ecgData.getAutoDiagnosisResult()));//心电综合


            /**
             * 显示RV5+SV1
             * **/
            float rv5 = 0.00f;
            float sv1 = 0.00f;
            float rv5_sv1 = 0.00f;
            try {
                rv5 = (float) ecgData.getRv5();
                sv1 = (float) ecgData.getSv1();
                // RV5+SV1 adds absolute values, so a negative SV1 still counts: RV5 1.2 and SV1
                // -0.8 give 2.0 mV.
                rv5_sv1 = Math.abs(rv5) + Math.abs(sv1);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // If reading either value failed, the label shows 0.0 mV.
            ManulaDiagnosisActivity.this.rv5_sv1.setText(rv5_sv1 + " mV");

            // Version 0 leads are unzipped and converted to short arrays, version 1 leads to int
            // arrays; each lead is then resampled with its fixed SampleDot index.
            if (ecgData.getVersion() == 0) {
                ECGData_Version = 0;
                vfshort = sampleReadEcgData(DataUtil.toShortArray(ZipUtil.unGZip(ecgData.getaVf())), 0);
                vlshort = sampleReadEcgData(DataUtil.toShortArray(ZipUtil.unGZip(ecgData.getaVl())), 1);
                vrshort = sampleReadEcgData(DataUtil.toShortArray(ZipUtil.unGZip(ecgData.getaVr())), 2);
                v1short = sampleReadEcgData(DataUtil.toShortArray(ZipUtil.unGZip(ecgData.getV1())), 3);
                v2short = sampleReadEcgData(DataUtil.toShortArray(ZipUtil.unGZip(ecgData.getV2())), 4);
                v3short = sampleReadEcgData(DataUtil.toShortArray(ZipUtil.unGZip(ecgData.getV3())), 5);
                v4short = sampleReadEcgData(DataUtil.toShortArray(ZipUtil.unGZip(ecgData.getV4())), 6);
                v5short = sampleReadEcgData(DataUtil.toShortArray(ZipUtil.unGZip(ecgData.getV5())), 7);
                v6short = sampleReadEcgData(DataUtil.toShortArray(ZipUtil.unGZip(ecgData.getV6())), 8);
                vishort = sampleReadEcgData(DataUtil.toShortArray(ZipUtil.unGZip(ecgData.getvI())), 9);
                viishort = sampleReadEcgData(DataUtil.toShortArray(ZipUtil.unGZip(ecgData.getvII())), 10);
                viiishort = sampleReadEcgData(DataUtil.toShortArray(ZipUtil.unGZip(ecgData.getvIII())), 11);

            } else if (ecgData.getVersion() == 1) {
                ECGData_Version = 1;
                vfInt = sampleReadEcgData(DataUtil.toIntArray(ZipUtil.unGZip(ecgData.getaVf())), 0);
                vlInt = sampleReadEcgData(DataUtil.toIntArray(ZipUtil.unGZip(ecgData.getaVl())), 1);
                vrInt = sampleReadEcgData(DataUtil.toIntArray(ZipUtil.unGZip(ecgData.getaVr())), 2);
                v1Int = sampleReadEcgData(DataUtil.toIntArray(ZipUtil.unGZip(ecgData.getV1())), 3);
                v2Int = sampleReadEcgData(DataUtil.toIntArray(ZipUtil.unGZip(ecgData.getV2())), 4);
                v3Int = sampleReadEcgData(DataUtil.toIntArray(ZipUtil.unGZip(ecgData.getV3())), 5);
                v4Int = sampleReadEcgData(DataUtil.toIntArray(ZipUtil.unGZip(ecgData.getV4())), 6);
                v5Int = sampleReadEcgData(DataUtil.toIntArray(ZipUtil.unGZip(ecgData.getV5())), 7);
                v6Int = sampleReadEcgData(DataUtil.toIntArray(ZipUtil.unGZip(ecgData.getV6())), 8);
                viInt = sampleReadEcgData(DataUtil.toIntArray(ZipUtil.unGZip(ecgData.getvI())), 9);
                viiInt = sampleReadEcgData(DataUtil.toIntArray(ZipUtil.unGZip(ecgData.getvII())), 10);
                viiiInt = sampleReadEcgData(DataUtil.toIntArray(ZipUtil.unGZip(ecgData.getvIII())), 11);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        loaDialog.dismiss();
        setPoints();
    }

    /**
     * 按当前选中的导联组绘制波形
     */
    private void setPoints() {

        // Each branch clears the wave view, passes the group's three arrays from the set chosen by
        // ECGData_Version, and relabels the traces; a group value outside 1 to 4 draws nothing.
        if (ECGData_Show_Leads == 1) {

            lineIntReadView.clearView();
            if (ECGData_Version == 0) {
                lineIntReadView.setLinePoint(vishort, viishort, viiishort);
            } else if (ECGData_Version == 1) {
                lineIntReadView.setLinePoint(viInt, viiInt, viiiInt);
            }

            //设置导联名称
            leadName1.setText("I");
            leadName2.setText("II");
            leadName3.setText("III");

        }
        if (ECGData_Show_Leads == 2) {

            lineIntReadView.clearView();
            if (ECGData_Version == 0) {
                lineIntReadView.setLinePoint(vrshort, vlshort, vfshort);
            } else if (ECGData_Version == 1) {
                lineIntReadView.setLinePoint(vrInt, vlInt, vfInt);
            }

            //设置导联名称
            leadName1.setText("aVR");
            leadName2.setText("aVL");
            leadName3.setText("aVF");

        }

        if (ECGData_Show_Leads == 3) {

            lineIntReadView.clearView();
            if (ECGData_Version == 0) {
                lineIntReadView.setLinePoint(v1short, v2short, v3short);
            } else if (ECGData_Version == 1) {
                lineIntReadView.setLinePoint(v1Int, v2Int, v3Int);
            }

            //设置导联名称
            leadName1.setText("V1");
            leadName2.setText("V2");
            leadName3.setText("V3");

        }

        if (ECGData_Show_Leads == 4) {

            lineIntReadView.clearView();
            if (ECGData_Version == 0) {
                lineIntReadView.setLinePoint(v4short, v5short, v6short);
            } else if (ECGData_Version == 1) {
                lineIntReadView.setLinePoint(v4Int, v5Int, v6Int);
            }

            //设置导联名称
            leadName1.setText("V4");
            leadName2.setText("V5");
            leadName3.setText("V6");

        }
    }


    @Override
    public void onClick(View v) {

        // Dispatches by view id: the agree button submits, the advice button opens the template
        // dialog, and the four tab containers switch the lead group and redraw.
        switch (v.getId()) {

            case R.id.diagnosis_agree_btn:
                // Submission requires a network; every check below runs before any upload starts.
                if (!CommonUtils.isNetWorkConnected(this)) {

                    Toast.makeText(this, "网络不可用", Toast.LENGTH_LONG).show();

                    return;
                }
                // 判断结果是否提交过了
                //判断notifyMessage不为空，并且中的askstate已经回复过了，就直接关闭该界面
                if (notifyMessage != null &&
                        notifyMessage.getAskStatus() == NotifyDoctorAskStatus.ASK) {
                    // A notification already marked ASK means this record was answered, so the
                    // screen closes without uploading.
                    Toast.makeText(ManulaDiagnosisActivity.this, "已经看过，无需再次发送",
                            Toast.LENGTH_LONG).show();
                    ManulaDiagnosisActivity.this.finish();
                    return;
                }

                // Conclusion and category come from the labels updateView filled from the
                // automatic analysis; advice comes from the recommend text.
                String mark = recommend.getText().toString().trim();
                String result = ecgResult.getText().toString().trim();
                String classify = ecgClass.getText().toString().trim();


                if (TextUtils.isEmpty(result)) {
                    ToastUtil.showShort(this, "请您输入心电图的结论");
                    return;
                }

                if (TextUtils.isEmpty(classify)) {
                    ToastUtil.showShort(this, "请您输入心电图类别");
                    return;
                }

                // Both values go under key "0", so a repeated press overwrites rather than adds;
                // they are stored before the checks below, so a rejected press still leaves them
                // in the helper.
                ecgResultHelper.getClassfy().put("0", classify);
                ecgResultHelper.getResult().put("0", result);


                int length = 0;

                if (!TextUtils.isEmpty(mark)) {
                    length = mark.length();
                }

                // Advice longer than 100 characters is refused; 101 characters shows the toast and
                // nothing is sent.
                if (length > 100) {
                    Toast.makeText(ManulaDiagnosisActivity.this, "建议最好不要超过100个字", Toast.LENGTH_LONG).show();

                    return;
                }

                // ecgData stays null when the fetch was skipped or returned nothing.
                if (ecgData == null) {

                    Toast.makeText(ManulaDiagnosisActivity.this, "心电数据为空", Toast.LENGTH_LONG).show();

                    return;
                }

                // For regular checks an existing manual result means the record was already read:
                // the notification is marked ASK locally and the screen closes instead of
                // uploading.
                if (Regular_Check.equals("yes")) {

                    if (ecgData.getManulDiagnosisResult() == null) {

                        //开始进行网络传输
                        UploadRegularDiagnosisResultService uploadRegularDiagnosisResultService = new UploadRegularDiagnosisResultService(1);

                        uploadRegularDiagnosisResultService.execute(
                                doctor.getIdCardNo(),
                                String.valueOf(ecgData.getId()),
                                ECGDataUtil.encodeResult(ecgResultHelper), recommend.getText().toString().trim());

                    } else {
                        Toast.makeText(ManulaDiagnosisActivity.this, "已经看过", Toast.LENGTH_LONG).show();

                        if (notifyMessage != null) {

                            notifyMessage.setAskStatus(NotifyDoctorAskStatus.ASK);

                            AppNotificationMessageDao.getIntance().updateMessage(notifyMessage);
                        }
                        ManulaDiagnosisActivity.this.finish();
                    }
                } else if (Regular_Check.equals("no")) {


                    // The "no" path uploads without looking for an existing manual result.
                    UploadDiagnosisResultService uploadDiagnosisResultService = new UploadDiagnosisResultService();

                    uploadDiagnosisResultService.execute(
                            doctor.getIdCardNo(),
                            String.valueOf(ecgData.getId()),
                            ECGDataUtil.encodeResult(ecgResultHelper), recommend.getText().toString().trim());
                } else if (Regular_Check.equals("yes_free")) {
                    // Same as the "yes" path but with type 2, which sends the upload to the
                    // free-check endpoint.
                    if (ecgData.getManulDiagnosisResult() == null) {
                        UploadRegularDiagnosisResultService uploadRegularDiagnosisResultService = new UploadRegularDiagnosisResultService(2);

                        uploadRegularDiagnosisResultService.execute(
                                doctor.getIdCardNo(),
                                String.valueOf(ecgData.getId()),
                                ECGDataUtil.encodeResult(ecgResultHelper), recommend.getText().toString().trim());
                    } else {

                        Toast.makeText(ManulaDiagnosisActivity.this, "已经看过", Toast.LENGTH_LONG).show();

                        if (notifyMessage != null) {

                            notifyMessage.setAskStatus(NotifyDoctorAskStatus.ASK);

                            AppNotificationMessageDao.getIntance().updateMessage(notifyMessage);
                        }
                        ManulaDiagnosisActivity.this.finish();
                    }
                }
                break;

            case R.id.diagnosis_ecg_report_advice:
                // 显示弹出框，填入建议
                showAdviceDialog();
                break;

            // Each tab stores its group number, then recolours the tabs and redraws; the resampled
            // arrays are reused, so switching decodes nothing again.
            case R.id.ecgfiledetail_leadlyt1:
                ECGData_Show_Leads = 1;
                setViewColor();
                setPoints();
                break;

            case R.id.ecgfiledetail_leadlyt2:
                ECGData_Show_Leads = 2;
                setViewColor();
                setPoints();
                break;

            case R.id.ecgfiledetail_leadlyt3:
                ECGData_Show_Leads = 3;
                setViewColor();
                setPoints();
                break;

            case R.id.ecgfiledetail_leadlyt4:
                ECGData_Show_Leads = 4;
                setViewColor();
                setPoints();
                break;

            default:
                break;
        }
    }

    /**
     * 设置 四个导联选择 背景颜色
     */
    private void setViewColor() {

        // Loops over groups 1 to 4; the selected group's bar and label get title_back_color, the
        // others a white bar and color_666666 text. With group 3 selected, index 2 is highlighted
        // and 0, 1 and 3 are reset.
        for (int i = 1; i <= 4; i++) {
            if (i == ECGData_Show_Leads) {
                leadBGviews[i - 1].setBackgroundColor(getResources().getColor(R.color.title_back_color));
                ecgNames[i - 1].setTextColor(getResources().getColor(R.color.title_back_color));
            } else {
                leadBGviews[i - 1].setBackgroundColor(getResources().getColor(R.color.text_white));
                ecgNames[i - 1].setTextColor(getResources().getColor(R.color.color_666666));

            }
        }

    }

    /**
     * 显示心电建议模板对话框
     */
    private void showAdviceDialog() {
        // A new view, adapter and edit field are built on every opening, so dialogAdvicET always
        // points at the latest dialog's field.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("心电建议模板");


        View view = getLayoutInflater().inflate(R.layout.advice_list, null);
        dialogAdvicET = (EditText) view.findViewById(R.id.advice_editview);

        ListView adviceListview = (ListView) view.findViewById(R.id.advice_listview);
        adviceAdapter = new AdviceAdapter(this, adviceStr);
        adviceListview.setAdapter(adviceAdapter);

        builder.setView(view);

        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {

                StringBuffer buffer = new StringBuffer();


                // Selections are read through AdviceAdapter's class-level accessor, not through
                // adviceAdapter; each key is a template position used directly as an index into
                // adviceStr.
                HashMap<Integer, Boolean> hashMap = AdviceAdapter.getIsSelected();

                if (!hashMap.isEmpty()) {
                    // Checked templates and then the typed text are joined with no separator, in
                    // the map's iteration order, which HashMap does not promise to be by position.
                    for (Map.Entry<Integer, Boolean> entry : hashMap.entrySet()) {
                        if (entry.getValue()) {
                            buffer.append(adviceStr[entry.getKey()]);
                        }
                    }
                }

                // Typed text is appended only when non-empty after trimming; the built string
                // replaces the recommend text even when nothing was chosen, which clears it.
                String etAdvice = dialogAdvicET.getText().toString().trim();
                if (!TextUtils.isEmpty(etAdvice)) {
                    //如果加号后面添加的文本框中有内容的话，就添加上
                    buffer.append(etAdvice);
                }
                //加到 文本框中
                recommend.setText(buffer.toString());
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 901 brings back a notification under the "mess" extra; missing data closes
        // the screen, and a returned notification already marked ASK closes it too. Any other
        // request code closes the screen.
        switch (requestCode) {
            // 带回数据
            case 901:
                if (data == null) {
                    finish();
                    return;
                }

                notifyMessage = (AppNotificationMessage) data.getSerializableExtra("mess");
                if (notifyMessage != null &&
                        notifyMessage.getAskStatus() == NotifyDoctorAskStatus.ASK) {
                    finish();
                }
                break;

            default:
                finish();
                break;
        }

    }

    /**
     * With no notification, or any status other than UNASK, the screen closes; while it is UNASK
     * the call does nothing.
     */
    public void back(View view) {
        // 尚未回复的消息不允许返回
        if (notifyMessage != null &&
                notifyMessage.getAskStatus() == NotifyDoctorAskStatus.UNASK) {
            return;
        } else {
            finish();
        }
    }


    /****************************************** 读图 返回结果 **********************************************/

    private void diagnosisResult(ResultPassHelper resultPassHelper) {

        // Maps the reply to a message: name "success" gives the sent text, name "failed" with
        // value "not_available" or "error_occur" gives the matching failure text; any other
        // combination leaves message null and the dialog shows only its title.
        String title = "结果提示";
        String message = null;

        if (resultPassHelper.getName().equals("success")) {
            message = "您已读图，病人收到报告";
        }

        if (resultPassHelper.getName().equals("failed")) {

            if (resultPassHelper.getValue().equals("not_available")) {
                message = "读图无效";
            } else if (resultPassHelper.getValue().equals("error_occur")) {
                message = "发送失败";
            }
        }

        showResultDialog(title, message);
    }

    /**
     * The dialog cannot be cancelled and its only button finishes the activity, so every result
     * shown here ends the screen.
     */
    private void showResultDialog(String titletext, String messagetext) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(titletext);
        builder.setMessage(messagetext);
        builder.setPositiveButton("确认", (dialog, which) -> {
            ManulaDiagnosisActivity.this.finish();
        });
        builder.setCancelable(false);
        builder.show();
    }


    /****************************************** 网络请求 **********************************************/

    private ECGData getECGData(long ecgDataId) {
        // Runs on GetECGDataService's background thread. A null token returns null before any
        // request, and any exception from building the client or the call is printed and also
        // yields null, which onPostExecute treats as no data.
        AuthToken token = CommonUtils.refreshToken();
        if (token == null) return null;
        ECGData ecgData = null;

        try {
            // The client is built on each call from the server host in preferences, with
            // createByteLongApi where the upload methods use createByteApi.
            SelbeTorECGData selbeTorECGData = NetWorkService.createByteLongApi(SelbeTorECGData.class, HXPreferenceUtils.getInstance().getServerHost());
            // The refreshed access token is sent as a bearer credential in the auth argument.
            String auth = "Bearer " + token.getAccess_token();
            ecgData = selbeTorECGData.getECGDataById(auth,
                    ecgDataId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ecgData;
    }


    /**
     * Same token and error handling as getECGData: null on a missing token or any exception, which
     * the upload task reports with a retry toast.
     */
    private ResultPassHelper uploadDiagnosisResult(String doctorId, long ecgDataId, String result, String advice) {
        AuthToken token = CommonUtils.refreshToken();
        if (token == null) return null;
        ResultPassHelper resultPassHelper = null;

        try {

            String auth = "Bearer " + token.getAccess_token();

            SelbeTorECGData healthECGData = NetWorkService.createByteApi(SelbeTorECGData.class,
                    HXPreferenceUtils.getInstance().getServerHost());

            resultPassHelper = healthECGData.uploadManualDiagnosisResult(auth, doctorId, ecgDataId, result, advice);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultPassHelper;
    }


    //常规检查
    private ResultPassHelper uploadRegularDiagnosis(String doctorId, long ecgDataId, String result, String advice) {

        // Regular-check upload used by type 1; it differs from uploadFreeCheckDiagnosis only in
        // the endpoint method it calls.
        AuthToken token = CommonUtils.refreshToken();
        if (token == null) return null;
        ResultPassHelper resultPassHelper = null;

        try {
            String auth = "Bearer " + token.getAccess_token();
            SelbeTorECGData healthECGData = NetWorkService.createByteApi(SelbeTorECGData.class, HXPreferenceUtils.getInstance().getServerHost());
            resultPassHelper = healthECGData.uploadRegularCheckResult(auth, doctorId, ecgDataId, result, advice);
            System.out.println("test");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return resultPassHelper;


    }


    //免费检查
    private ResultPassHelper uploadFreeCheckDiagnosis(String doctorId, long ecgDataId, String result, String advice) {

        // Free-check upload used by type 2, returning null on a missing token or any exception.
        AuthToken token = CommonUtils.refreshToken();
        if (token == null) return null;
        ResultPassHelper resultPassHelper = null;

        try {

            String auth = "Bearer " + token.getAccess_token();

            SelbeTorECGData healthECGData = NetWorkService.createByteApi(SelbeTorECGData.class, HXPreferenceUtils.getInstance().getServerHost());

            resultPassHelper = healthECGData.uploadFreeCheckResult(auth, doctorId, ecgDataId, result, advice);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultPassHelper;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Passes every key to the default handling, so the back key follows normal activity
        // behaviour rather than back()'s notification check.
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Without loaded data the screen closes at once; otherwise a non-cancelable dialog shows the
     * message, where the first button closes the screen and the second only dismisses the dialog.
     */
    public void isWait(String message) {
        if (ecgData == null) {
            ManulaDiagnosisActivity.this.finish();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(message);
            builder.setPositiveButton("放弃发送", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    ManulaDiagnosisActivity.this.finish();
                }
            });
            builder.setNegativeButton("继续读图", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setCancelable(false);
            builder.show();
        }
    }


    /****************************************** ASYNTASK **********************************************/

    //获取数据的Asynctask
    public class GetECGDataService extends AsyncTask<Long, Void, ECGData> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The progress dialog goes up on the main thread before the fetch and is closed in
            // onPostExecute whether or not data came back.
            ManulaDiagnosisActivity.this.loaDialog.setLoadText("正在获取心电数据");
            ManulaDiagnosisActivity.this.loaDialog.show();

        }

        @Override
        protected ECGData doInBackground(Long... params) {
            // params[0] is the record id passed from onCreate.
            return getECGData(params[0]);
        }

        @Override
        protected void onPostExecute(ECGData data) {

            if (ManulaDiagnosisActivity.this.loaDialog.isShowing()) {
                ManulaDiagnosisActivity.this.loaDialog.dismiss();
            }

            // A null record leaves the screen with empty labels and no wave; updateView runs only
            // with data.
            if (data == null) return;
            ManulaDiagnosisActivity.this.ecgData = data;
            ManulaDiagnosisActivity.this.updateView();

        }


    }


    //回复的Asynctask
    public class UploadDiagnosisResultService extends AsyncTask<String, Void, ResultPassHelper> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            ManulaDiagnosisActivity.this.loaDialog.setLoadText("正在提交...");
            ManulaDiagnosisActivity.this.loaDialog.show();

        }

        @Override
        protected ResultPassHelper doInBackground(String... params) {
            // Arguments arrive as strings in the order doctor id, record id, encoded result,
            // advice; the record id is parsed back to long here.
            return uploadDiagnosisResult(params[0], Long.valueOf(params[1]), params[2], params[3]);
        }

        @Override
        protected void onPostExecute(ResultPassHelper resultPassHelper) {
            if (ManulaDiagnosisActivity.this.loaDialog.isShowing()) {
                ManulaDiagnosisActivity.this.loaDialog.dismiss();
            }
            // Only a reply named "success" marks the message ASK, so a failed report can be sent
            // again; any non-null reply gets the outcome dialog.
            if (resultPassHelper == null) {
                Toast.makeText(ManulaDiagnosisActivity.this, "没有提交成功，请重试！", Toast.LENGTH_LONG).show();
                return;
            } else {

                // 通知 已经改为ask
                if (notifyMessage != null && "success".equals(resultPassHelper.getName())) {
                    notifyMessage.setAskStatus(NotifyDoctorAskStatus.ASK);
                    AppNotificationMessageDao.getIntance().updateMessage(notifyMessage);

                }
                diagnosisResult(resultPassHelper);
            }
        }

    }


    /**
     * Upload task for regular and free checks; the type set by the constructor picks the endpoint
     * in doInBackground, 1 regular and 2 free, and any other value returns null, which shows the
     * retry toast.
     */
    public class UploadRegularDiagnosisResultService extends AsyncTask<String, Void, ResultPassHelper> {


        private int type = 0;

        //type==1 常规检查 type==2 免费检查
        public UploadRegularDiagnosisResultService(int type) {
            this.type = type;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            ManulaDiagnosisActivity.this.loaDialog.setLoadText("正在提交...");
            ManulaDiagnosisActivity.this.loaDialog.show();

        }

        @Override
        protected ResultPassHelper doInBackground(String... params) {
            ResultPassHelper resultPassHelper = null;
            if (type == 1)
                resultPassHelper = uploadRegularDiagnosis(params[0], Long.valueOf(params[1]), params[2], params[3]);
            else if (type == 2) {
                resultPassHelper = uploadFreeCheckDiagnosis(params[0], Long.valueOf(params[1]), params[2], params[3]);
            }

            return resultPassHelper;
        }

        @Override
        protected void onPostExecute(ResultPassHelper resultPassHelper) {

            if (ManulaDiagnosisActivity.this.loaDialog.isShowing()) {
                ManulaDiagnosisActivity.this.loaDialog.dismiss();
            }

            if (resultPassHelper == null) {
                Toast.makeText(ManulaDiagnosisActivity.this, "没有提交成功，请重试！", Toast.LENGTH_LONG).show();
                return;
            }

            // Here success is judged by the reply's value, not its name as in
            // UploadDiagnosisResultService; any other value is shown as the failure reason, and
            // that dialog also closes the screen.
            if (!"success".equals(resultPassHelper.getValue())) {

                showResultDialog("友情提示", "读图提交失败" +
                        "\n " +
                        "原因是：" + resultPassHelper.getValue());

                return;
            }
            //将通知 已经改为ask
            if (notifyMessage != null) {
                // ASK is saved only after a successful reply, so a later submit from the same
                // notification is refused and the screen closes.
                notifyMessage.setAskStatus(NotifyDoctorAskStatus.ASK);
                AppNotificationMessageDao
                        .getIntance()
                        .updateMessage(notifyMessage);
            }
            showResultDialog("读图报告", "您已读图，已发送病人");
        }

    }
}
