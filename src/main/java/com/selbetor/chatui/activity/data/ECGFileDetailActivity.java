/*
 * Shows one 12-lead ECG record. onCreate binds the views, then initData reads the
 * ECGDataPassHelper extra, renders the diagnosis as coloured clickable spans and picks a display
 * sample rate from screen width. It then builds one SampleDot per lead and starts obtainECGData,
 * which fetches the full ECGData on a worker thread and posts the outcome to handler. On the main
 * thread, drawECGWave decompresses and resamples each lead into short or int arrays according to
 * the record version. setPoints then hands the three leads of the selected group to
 * LineIntReadView; later lead-tab clicks or gain changes call setPoints again over the same shared
 * arrays.
 */
package com.selbetor.chatui.activity.data;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.selbetor.chatui.R;
import com.selbetor.chatui.activity.BaseActivity;
import com.selbetor.chatui.utils.CommonUtils;
import com.selbetor.chatui.utils.HXPreferenceUtils;
import com.selbetor.chatui.utils.ToastUtil;
import com.selbetor.chatui.widget.LineIntReadView;
import com.selbetor.chatui.widget.MyClickableSpan;
import com.selbetor.model.domain.model.AuthToken;
import com.selbetor.model.domain.model.ECGData;
import com.selbetor.model.domain.model.ECGDataPassHelper;
import com.selbetor.model.domain.model.Patient;
import com.selbetor.model.domain.model.ResultPassHelper;
import com.selbetor.model.interfaces.inter_other.SelbeTorECGData;
import com.selbetor.model.util.DataUtil;
import com.selbetor.model.util.ECGDataUtil;
import com.selbetor.model.util.NetWorkService;
import com.selbetor.model.util.SampleDot;
import com.selbetor.model.util.ZipUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 心电图文件
 *
 */
public class ECGFileDetailActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Message codes that handler switches on; success, failure and timeout come from the fetch
	 * path, the upload codes drive the upload button.
	 */
	private final int OBTAIN_ECGDATA_SUCCESS = 0xc8;
	private final int OBTAIN_ECGDATA_FAILED = 0xc9;
	private final int OBTAIN_ECGDATA_TIMEOUT = 0xca;
	private final int UPLOAD_FAILED = 0x190;
	private final int UPLOAD_SUCCESS = 0xcb;
	private final int SAVE_PDF_SUCCESS = 0xce;
	private final int SAVE_PDF_FAILED = 0xcf;
	/**
	 * Source rate given to every SampleDot; LEADNUM sizes sampleDot, and drawECGWave uses indexes
	 * 0 to 11 into it.
	 */
	private static final int ECG_SAMPLE_RATE = 500;
	private static final int LEADNUM = 12;

	/**
	 * Replaced in initView; ecgNames and leadBGviews share order, so index i-1 belongs to lead
	 * group i in setViewColor.
	 */
	private TextView[] ecgNames = new TextView[4];
	private TextView flpTV;
	private TextView fhpTV;
	private TextView waveGainTV;
	private RadioGroup ecgWGRadioGroup;
	private RadioButton ecg_wg10;
	private TextView ecgClass;
	private TextView ecgResult;
	private TextView shareTV;
	private TextView pr;
	private TextView qrs;
	private TextView hr;
	private TextView qtqtc;
	private TextView pqrst;
	private TextView rv5sv1;
	private TextView rv5_sv1;
	private TextView ecgBtn1;
	private TextView ecgBtn2;
	private TextView ecgBtn3;
	private TextView ecgBtn4;
	private View leadBG1;
	private View leadBG2;
	private View leadBG3;
	private View leadBG4;
	private LineIntReadView lineIntReadView;
	private LinearLayout leadLyt1;
	private LinearLayout leadLyt2;
	private LinearLayout leadLyt3;
	private LinearLayout leadLyt4;
	private TextView leadName1;
	private TextView leadName2;
	private TextView leadName3;
	/**
	 * ECGData_Show_Leads holds the selected group, 1 to 4; ECGData_Version decides whether
	 * setPoints reads the short or the int arrays and is set from the record in drawECGWave.
	 */
	private int ECGData_Show_Leads = 1;
	private int ECGData_Version = 1;
	private View[] leadBGviews;
	/**
	 * Resampled lead buffers, null until drawECGWave fills them; only the family matching the
	 * record version is filled.
	 */
	private int[] viInt;
	private int[] viiInt;
	private int[] viiiInt;
	private short[] vishort;
	private short[] viishort;
	private short[] viiishort;

	private int[] vfInt;
	private int[] vlInt;
	private int[] vrInt;
	private int[] v1Int;
	private int[] v2Int;
	private int[] v3Int;
	private int[] v4Int;
	private int[] v5Int;
	private int[] v6Int;
	private short[] vfshort;
	private short[] vlshort;
	private short[] vrshort;
	private short[] v1short;
	private short[] v2short;
	private short[] v3short;
	private short[] v4short;
	private short[] v5short;
	private short[] v6short;
	/**
	 * Overwritten in initData from screen width before the SampleDots are built; it also sizes the
	 * ten-second output buffer.
	 */
	private int DESTINATION_SAMPLE_RATE = 125;
	private SampleDot[] sampleDot;
	// result codes shown with the red (most severe) span style
	private List<Integer> levelRed = new ArrayList<Integer>() {
		{
			add(6);
			add(7);
			add(27);
			add(28);
			add(30);
			add(34);
			add(56);
			add(57);
			add(59);
			add(60);
			add(62);
			add(63);
			add(65);
			add(66);
			add(68);
			add(69);
			add(71);
			add(72);
			add(97);

		}
	};
	private TextView ecgUpload;
	private ECGDataPassHelper dataPassHelper;
	private String idCardNo;
	/**
	 * Failure text shown by the UPLOAD_FAILED branch of handler.
	 */
	private String reson;
	private ECGData ecgData;
	private ResultPassHelper uploadECGResult;
	/**
	 * When set with a non-empty name, that name is copied into the fetched ECGData.
	 */
	private Patient patient;
	private long ecgId = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run before initData, which writes into the bound views and reads the lead
		// arrays built there.
		setContentView(R.layout.activity_ecgfile_detail);
		initView();
		initData();
	}

	private void initView() {
		ecgWGRadioGroup = (RadioGroup) findViewById(R.id.ecg_wgr);
		ecg_wg10 = (RadioButton) findViewById(R.id.ecgfiledetail_wg10);
		flpTV = (TextView) findViewById(R.id.ecgfiledetail_flp);
		fhpTV = (TextView) findViewById(R.id.ecgfiledetail_fhp);
		waveGainTV = (TextView) findViewById(R.id.ecgfiledetail_wg);
		ecgClass = (TextView) findViewById(R.id.ecgfiledetail_type);
		ecgResult = (TextView) findViewById(R.id.ecgfiledetail_result);
		shareTV = (TextView) findViewById(R.id.ecgdetail_share);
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
		ecgUpload = (TextView) findViewById(R.id.ecgdetail_upload);
		shareTV.setOnClickListener(this);
		leadLyt1.setOnClickListener(this);
		leadLyt2.setOnClickListener(this);
		leadLyt3.setOnClickListener(this);
		leadLyt4.setOnClickListener(this);
		ecgUpload.setOnClickListener(this);
		// Arrays are built only after all views are found, ordered as lead groups 1 to 4.
		leadBGviews = new View[] { leadBG1, leadBG2, leadBG3, leadBG4 };
		ecgNames = new TextView[] { ecgBtn1, ecgBtn2, ecgBtn3, ecgBtn4 };
	}

	private void initData() {
		int width = getResources().getDisplayMetrics().widthPixels;
		Intent intent = getIntent();
		boolean netWorkConnected = CommonUtils.isNetWorkConnected(this);
		// Returning here leaves the screen open but empty, since obtainECGData is never reached.
		if (!netWorkConnected) {
			Toast.makeText(this, "网络不可用，获取不到心电数据", Toast.LENGTH_SHORT).show();
			return;
		}
		dataPassHelper = (ECGDataPassHelper) intent.getSerializableExtra("ecg");
		// Without the extra there is no record id to fetch, so the screen closes.
		if (dataPassHelper == null) {
			finish();
			return;
		}
		// Version 0 results come as JSON and are shown as plain text; other versions are decoded
		// into a code-to-text map, and each entry becomes a clickable coloured span.
		if (dataPassHelper.getVersion() == 0) {
			ecgResult.setText(ECGDataUtil.getResultByJson(dataPassHelper.getAutoDiagnosisResult()));
		} else {
			try {
				for (Map.Entry<String, String> e : ECGDataUtil.decodeResult(dataPassHelper.getAutoDiagnosisResult())
						.getResult().entrySet()) {
					// A non-numeric key throws here; the catch below keeps whatever spans were
					// already appended.
					int code = Integer.valueOf(e.getKey());
					String sRes = e.getValue();
					ecgResult.append(getSpanString(sRes + " ", code));
				}
				// Clickable spans only receive taps once the TextView has LinkMovementMethod.
				ecgResult.setMovementMethod(LinkMovementMethod.getInstance());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Any class text containing the normal-ECG phrase is replaced by the fixed "roughly normal
		// ECG" label; other classes are shown as returned.
		if (ECGDataUtil.getClassByJson(dataPassHelper.getAutoDiagnosisResult()).contains("正常心电图")) {
			ecgClass.setText("大致正常心电图");
		} else {
			ecgClass.setText(ECGDataUtil.getClassByJson(dataPassHelper.getAutoDiagnosisResult()));
		}
		hr.setText(String.valueOf(dataPassHelper.getHeartRate()) + "bpm");
		// Narrow screens draw at 125 Hz, wider ones at 250 Hz; for example 720 px gives 125 and
		// 1080 px gives 250.
		if (width <= 800) {
			DESTINATION_SAMPLE_RATE = 125;
		} else if (width > 800) {
			DESTINATION_SAMPLE_RATE = 250;
		}
		// Each lead gets its own SampleDot, built after the rate is chosen so every lead uses the
		// same target rate.
		sampleDot = new SampleDot[LEADNUM];
		for (int i = 0; i < LEADNUM; i++) {
			sampleDot[i] = new SampleDot(ECG_SAMPLE_RATE, DESTINATION_SAMPLE_RATE);
		}

		// The default is checked before the listener is attached, so no redraw fires here; the
		// view gain runs opposite to the label: 5 mm/mV maps to 4, 10 to 2, 20 to 1.
		ecg_wg10.setChecked(true);
		lineIntReadView.setWaveGain(2);
		waveGainTV.setText("10mm/mv");
		ecgWGRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each branch redraws the current group with the new gain, using whatever lead
				// arrays exist at that moment.
				if (checkedId == R.id.ecgfiledetail_wg5) {
					lineIntReadView.setWaveGain(4);
					waveGainTV.setText("5mm/mv");
					setPoints();
				}

				if (checkedId == R.id.ecgfiledetail_wg10) {
					lineIntReadView.setWaveGain(2);
					waveGainTV.setText("10mm/mv");
					setPoints();
				}

				if (checkedId == R.id.ecgfiledetail_wg20) {
					lineIntReadView.setWaveGain(1);
					waveGainTV.setText("20mm/mv");
					setPoints();
				}
			}
		});
		// Highlights group 1 before any data arrives.
		setViewColor();
		obtainECGData();
	}

	/**
	 * Colour type 1 is for codes 0, 1 and 75, type 3 for codes in levelRed, type 2 for the rest;
	 * for example code 27 gives 3 and code 5 gives 2.
	 */
	private CharSequence getSpanString(String sRes, int code) {
		SpannableString spannableString = new SpannableString(" " + sRes + " ");
		int colorType = 2;
		if (code != 0 && code != 1 && code != 75) {
			if (levelRed.contains(code)) {
				colorType = 3;
			} else {
				colorType = 2;
			}
		} else {
			colorType = 1;
		}
		// The span starts at index 0, the added leading space, and runs for sRes.length()
		// characters; with the caller passing "AB ", the text is " AB  " and the span covers "
		// AB".
		spannableString.setSpan(new MyClickableSpan(this, sRes, code, colorType), 0, sRes.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		return spannableString;
	}

	public void onBack(View view) {
		finish();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v == leadLyt1) {
			ECGData_Show_Leads = 1;
			setViewColor();
			setPoints();
		}

		if (v == leadLyt2) {
			ECGData_Show_Leads = 2;
			setViewColor();
			setPoints();
		}

		if (v == leadLyt3) {
			ECGData_Show_Leads = 3;
			setViewColor();
			setPoints();
		}

		if (v == leadLyt4) {
			ECGData_Show_Leads = 4;
			setViewColor();
			setPoints();
		}

	}

	private void setViewColor() {
		// i runs 1 to 4 against ECGData_Show_Leads: the selected tab gets a green bar and text,
		// the others a white bar and grey text.
		for (int i = 1; i <= 4; i++) {
			if (i == ECGData_Show_Leads) {
				leadBGviews[i - 1].setBackgroundColor(getResources().getColor(R.color.common_top_bar_green_bg));
				ecgNames[i - 1].setTextColor(getResources().getColor(R.color.common_top_bar_green_bg));
			} else {
				leadBGviews[i - 1].setBackgroundColor(getResources().getColor(R.color.text_white));
				ecgNames[i - 1].setTextColor(getResources().getColor(R.color.color_666666));
			}
		}
	}

	private void drawECGWave() {

		try {
			fhpTV.setText(ecgData.getFhp());
			flpTV.setText(ecgData.getFlp());
			pr.setText(ecgData.getPr() + " ms");
			qrs.setText(ecgData.getQrs() + " ms");
			qtqtc.setText(ecgData.getQt() + "/" + ecgData.getQtc() + " ms");
			pqrst.setText(ecgData.getPaxis() + "/" + ecgData.getQrsaxis() + "/" + ecgData.getTaxis() + " °");
			rv5sv1.setText(ecgData.getRv5() + "/" + ecgData.getSv1() + " mV");
			// The sum of absolute values, e.g. RV5 1.2 and SV1 -0.8 give 2.0; if conversion
			// throws, 0 is shown.
			float rv5_sv1f = 0;
			try {
				float rv5f = (float) ecgData.getRv5();
				float sv1f = (float) ecgData.getSv1();
				rv5_sv1f = Math.abs(rv5f) + Math.abs(sv1f);
			} catch (Exception e) {
				e.printStackTrace();
			}
			rv5_sv1.setText(rv5_sv1f + " mV");
			// Each lead is un-gzipped, turned into samples and resampled through a fixed SampleDot
			// index, aVF at 0 up to III at 11; any other version fills no arrays and leaves
			// ECGData_Version unchanged.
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
			isWait("心电数据解析失败");
		}
		loaDialog.dismiss();
		setPoints();
	}

	/**
	 * Groups map to leads: 1 is I/II/III, 2 is aVR/aVL/aVF, 3 is V1–V3, 4 is V4–V6; the view is
	 * cleared before each new set of three.
	 */
	private void setPoints() {
		if (ECGData_Show_Leads == 1) {
			lineIntReadView.clearView();
			if (ECGData_Version == 0) {
				lineIntReadView.setLinePoint(vishort, viishort, viiishort);
			} else if (ECGData_Version == 1) {
				lineIntReadView.setLinePoint(viInt, viiInt, viiiInt);
			}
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
			leadName1.setText("V4");
			leadName2.setText("V5");
			leadName3.setText("V6");
		}
	}

	/**
	 * Resamples one lead from ECG_SAMPLE_RATE to DESTINATION_SAMPLE_RATE, keeping at most ten
	 * seconds: the output buffer holds DESTINATION_SAMPLE_RATE * 10 samples, e.g. 125 * 10 = 1250
	 * or 250 * 10 = 2500, and only the outLength samples actually produced are returned.
	 */
	private int[] sampleReadEcgData(int[] ecgdata, int type) {

		int dataLength = ecgdata.length;
		// The input is copied into a fresh array, so SnapshotSample never works on the caller's
		// buffer.
		int[] origDataGroup = new int[dataLength];
		int[] outData = new int[DESTINATION_SAMPLE_RATE * 10];
		for (int i = 0; i < dataLength; i++) {
			origDataGroup[i] = ecgdata[i];
		}
		// The return value is the number of samples written into outData, and it bounds the copy
		// below.
		int outLength = sampleDot[type].SnapshotSample(origDataGroup, origDataGroup.length, outData, DESTINATION_SAMPLE_RATE * 10);
		int[] sampled;
		sampled = new int[outLength];
		for (int i = 0; i < outLength; i++) {
			sampled[i] = outData[i];
		}
		return sampled;
	}

	/**
	 * Same resampling for version-0 data: samples are widened to int for SnapshotSample and cast
	 * back to short on the way out.
	 */
	private short[] sampleReadEcgData(short[] ecgdata, int type) {
		int dataLength = ecgdata.length;
		int[] origDataGroup = new int[dataLength];
		int[] outData = new int[DESTINATION_SAMPLE_RATE * 10];
		for (int i = 0; i < dataLength; i++) {
			origDataGroup[i] = ecgdata[i];
		}
		int outLength = sampleDot[type].SnapshotSample(origDataGroup, origDataGroup.length, outData, DESTINATION_SAMPLE_RATE * 10);
		short[] sampled;
		sampled = new short[outLength];
		for (int i = 0; i < outLength; i++) {
			// The cast keeps the low 16 bits of each resampled value.
			sampled[i] = (short) outData[i];
		}
		return sampled;
	}

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and may touch views.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case OBTAIN_ECGDATA_SUCCESS:
                    // Every case returns early once the activity is finishing, so no dialog or
                    // view work happens after close.
                    if (isFinishing()) {
                        return;
                    }
                    drawECGWave();
                    break;
                case OBTAIN_ECGDATA_FAILED:
                    if (isFinishing()) {
                        return;
                    }
                    // Closes the loading dialog opened in obtainECGData before showing the failure
                    // message.
                    loaDialog.dismiss();
                    finishDialog("没有获取到心电数据");
                    break;
                case OBTAIN_ECGDATA_TIMEOUT:
                    if (isFinishing()) {
                        return;
                    }
                    loaDialog.dismiss();
                    finishDialog("网络连接超时");
                    break;
                case UPLOAD_FAILED:
                    if (isFinishing()) {
                        return;
                    }
                    // On failure the upload button is shown again so the user can retry.
                    ecgUpload.setVisibility(View.VISIBLE);
                    loaDialog.dismiss();
                    isWait("上传失败，原因：" + reson);
                    break;
                case UPLOAD_SUCCESS:
                    if (isFinishing()) {
                        return;
                    }
                    // On success the upload button is hidden.
                    ecgUpload.setVisibility(View.INVISIBLE);
                    loaDialog.dismiss();
                    ToastUtil.showShort(ECGFileDetailActivity.this, "上传成功");
                    break;

                default:
                    break;
            }
        }
    };

	private void obtainECGData() {
		// Network is checked again here, and this time the screen closes when it is unavailable.
		if (!CommonUtils.isNetWorkConnected(this)) {
			ToastUtil.showShort(this, "网络不可用");
			finish();
			return;
		}
		// The dialog stays up until handler dismisses it on success (inside drawECGWave) or on
		// failure.
		loaDialog.show();
		new Thread(() -> {
            try {
                // Refreshes the token, reads the host from preferences and requests the record by
                // id with a bearer header.
                AuthToken authToken = CommonUtils.refreshToken();
                String url = HXPreferenceUtils.getInstance().getServerHost();
                SelbeTorECGData selbeTorECGData = NetWorkService.createByteLongApi(SelbeTorECGData.class, url);
                ECGData tmpecgData = selbeTorECGData.getECGDataById(NetWorkService.BEARER + authToken.getAccess_token(),
                        dataPassHelper.getId());
                // A null body is treated as a failed fetch.
                if (tmpecgData == null) {
                    handler.sendEmptyMessage(OBTAIN_ECGDATA_FAILED);
                    return;
                }
                // The field is written on the worker thread before the success message is sent, so
                // handler reads the complete record.
                ECGFileDetailActivity.this.ecgData = tmpecgData;
                if (patient != null && !TextUtils.isEmpty(patient.getName())) {
                    ECGFileDetailActivity.this.ecgData.setPatiName(patient.getName());
                }
                handler.sendEmptyMessage(OBTAIN_ECGDATA_SUCCESS);
            } catch (Exception e) {
                e.printStackTrace();
                handler.sendEmptyMessage(OBTAIN_ECGDATA_FAILED);
            }
        }).start();
	}

}
