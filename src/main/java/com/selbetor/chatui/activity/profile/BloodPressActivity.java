/*
 * Shows a patient's blood pressure readings as a line chart for either today or the past week,
 * chosen with a radio group. Each choice calls getPress, which shows a non-cancelable progress
 * dialog, works out the time range and fetches readings on a worker thread. The result is posted
 * to handler as message 11; on the main thread the handler dismisses the dialog and either draws
 * the chart with drawPressLine or shows a notice when nothing came back. While resumed, the screen
 * also observes NoticeMessageObserver and closes, returning the order, when a notice arrives for
 * the order it was opened with.
 */
package com.selbetor.chatui.activity.profile;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.selbetor.chatui.R;
import com.selbetor.chatui.activity.BaseActivity;
import com.selbetor.chatui.observer.NoticeMessageObserver;
import com.selbetor.chatui.utils.CommonUtils;
import com.selbetor.chatui.utils.LineChartViewHelper;
import com.selbetor.chatui.utils.UIHelper;
import com.selbetor.model.domain.model.BloodPressure;
import com.selbetor.model.domain.model.Order;
import com.selbetor.model.util.DateUtils;

import java.text.ParseException;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class BloodPressActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, Observer {

	/**
	 * Series names, in the same order as the high, low and heart rate values passed to each
	 * updateChart call.
	 */
	private String[] titles = new String[] { "收缩压", "舒张压", "心率" };
	private TextView title;
	private FrameLayout chartLayout;
	private RadioGroup radioGroup;
	private RadioButton dayBtn, weekBtn;
	private WebView webView;
	private ProgressDialog pDialog;
	/**
	 * Weekday labels from DateUtils.getWeekLabel, filled in initData. drawPressLine uses them both
	 * as the week axis labels and to place week readings on the x axis.
	 */
	private Map<Integer, String> mapWeek;
    /**
     * Shown by handler when a today query (timeType 1) returns no readings; weekNotice plays the
     * same role for timeType 2.
     */
    String todayNotice = "该用户没有今天的血压数据";
    String weekNotice = "最近一周，该用户没有上传血压数据";

    private String patientId;
    /**
     * Stays null when the intent carries no orderId extra, and update then ignores every notice.
     */
    private Long orderId;
	@SuppressLint("HandlerLeak") 
	Handler handler = new Handler() {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 11:
				// The loading dialog is not cancelable and is dismissed only here or at destroy,
				// so every getPress call must end by posting message 11.
				if (pDialog != null && pDialog.isShowing()) {
					pDialog.dismiss();
				}
				// An order notice may have closed the screen while the query ran.
				if (isFinishing()) return;
				List<BloodPressure> hisPressList = (List<BloodPressure>) msg.obj;
				int timeType = msg.getData().getInt("timeType");
				chartLayout.removeAllViews();
                String notice = null;
				// timeType is the type getPress was called with: 1 for today, 2 for the last week.
				if(timeType == 1){
                    notice = todayNotice;
                }
                else if(timeType == 2){
                    notice = weekNotice;
                }

                // A null list and an empty one both lead to the notice dialog rather than an empty
                // chart.
                if(hisPressList == null || hisPressList.isEmpty()){
                    isNoticeDialog(notice);
                }else {
                    drawPressLine(timeType, hisPressList);
                }
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blood_press);
        Intent intent = getIntent();
        if(intent == null)
            return;

        patientId = intent.getStringExtra("id");
        orderId = (Long) intent.getSerializableExtra("orderId");
		initView();
		initData();
	}

	private void initView() {
		title = (TextView) findViewById(R.id.title_name);
		dayBtn = (RadioButton) findViewById(R.id.blood_sp_day);
		weekBtn = (RadioButton) findViewById(R.id.blood_sp_week);
		radioGroup = (RadioGroup) findViewById(R.id.blood_sp_rg);

		webView = (WebView) findViewById(R.id.blood_sp_webview);
		chartLayout = (FrameLayout) findViewById(R.id.blood_sp_chart);

		// Day is the starting range, so its label gets the pressed color and initData issues
		// getPress(1).
		dayBtn.setTextColor(getResources().getColor(
				R.color.radio_btn_color_p));
		weekBtn.setTextColor(getResources().getColor(
				R.color.radio_btn_color_n));
		radioGroup.setOnCheckedChangeListener(this);
	}

	private void initData() {
		mapWeek = DateUtils.getWeekLabel();
		pDialog = new ProgressDialog(this);
		pDialog.setMessage("正在获取数据...");
		pDialog.setCancelable(false);
		title.setText("血压档案");
		webView.loadUrl("file:///android_asset/" + "blood_press.html");
		// Offline, no query runs and the dialog is never shown, so the chart area stays empty.
		if (!CommonUtils.isNetWorkConnected(BloodPressActivity.this)) {
			Toast.makeText(this, "没有网络，不能查看数据", Toast.LENGTH_LONG).show();
			return;
		}
		getPress(1);
	}

    public void back(View view) {
        finish();
    }


	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId){
            case R.id.blood_sp_day:
                // The chart is cleared before the network check, so switching range while offline
                // leaves the area blank instead of showing the previous range's chart.
                chartLayout.removeAllViews();
                dayBtn.setTextColor(getResources().getColor(
                        R.color.radio_btn_color_p));
                weekBtn.setTextColor(getResources().getColor(
                        R.color.radio_btn_color_n));
                if (!CommonUtils.isNetWorkConnected(BloodPressActivity.this)) {
                    Toast.makeText(this, "没有网络，不能查看数据", Toast.LENGTH_LONG).show();
                    return;
                }
                getPress(1);
                break;
            case R.id.blood_sp_week:
                dayBtn.setTextColor(getResources().getColor(
                        R.color.radio_btn_color_n));
                weekBtn.setTextColor(getResources().getColor(
                        R.color.radio_btn_color_p));
                chartLayout.removeAllViews();
                if (!CommonUtils.isNetWorkConnected(BloodPressActivity.this)) {
                    Toast.makeText(this, "没有网络，不能查看数据", Toast.LENGTH_LONG).show();
                    return;
                }
                getPress(2);
                break;
        }
	}


	private void drawPressLine(int type, List<BloodPressure> pressBeanList) {
        // The arrays are sized to the list, and each slot holds a point only until it is passed to
        // updateChart.
        double[] xs = new double[pressBeanList.size()];
        double[] highs = new double[pressBeanList.size()];
        double[] lows = new double[pressBeanList.size()];
        double[] heartRates = new double[pressBeanList.size()];

		// Type 1 places each reading at CommonUtils.hourOfDay of its test time on a 24-wide axis
		// without custom labels. Type 2 maps the test time through mapWeek onto a 7-wide axis
		// labeled by weekday. Any other type adds no chart.
		if (type == 1) {
			LineChartViewHelper chartHelper = new LineChartViewHelper(this);
			chartHelper.initBarDataSet(titles);
			chartHelper.initRenderer("24小时血压数据监测", 24,"",null);
			chartLayout.addView(chartHelper.getBarChartView());
			for (int i = 0; i < pressBeanList.size(); i++) {
				xs[i] = CommonUtils.hourOfDay(pressBeanList.get(i).getTestTime());
				highs[i] = pressBeanList.get(i).getHigh();
				lows[i] = pressBeanList.get(i).getLow();
                heartRates[i] = pressBeanList.get(i).getHeartRate();
				chartHelper.updateChart(xs[i], highs[i], lows[i], heartRates[i]);
			}
		} else if (type == 2) {
			LineChartViewHelper chartHelper = new LineChartViewHelper(this);
			chartHelper.initBarDataSet(titles);
			chartHelper.initRenderer("一周血压数据监测", 7, "",mapWeek);
			chartLayout.addView(chartHelper.getBarChartView());
			for (int i = 0; i < pressBeanList.size(); i++) {
                xs[i] = DateUtils.getPressDoubleByDate(mapWeek, pressBeanList.get(i).getTestTime());
				highs[i] = pressBeanList.get(i).getHigh();
				lows[i] = pressBeanList.get(i).getLow();
                heartRates[i] = pressBeanList.get(i).getHeartRate();

				chartHelper.updateChart(xs[i], highs[i], lows[i], heartRates[i]);
			}
		}

	}

    private void getPress(final int type) {
        pDialog.show();
        new Thread(new Runnable() {
            Date startDate = null;
            Date endDate = null;
            @Override
            public void run() {
                // For a day query started on day D, the range runs from D 00:00 to D 23:59. A week
                // query starts at DateUtils.getLastWeek() and ends at the same D 23:59.
                String dateStr = DateUtils.sdf_yyyy_MM_dd.format(new Date());

                if (type == 2)
                    startDate = DateUtils.getLastWeek();
                else{
                    try {
                        startDate = DateUtils.sdf_yyyy_MM_dd_HHmm.parse(dateStr + " 00:00");
                    } catch (ParseException e) {
                        e.printStackTrace();
                        startDate = new Date();
                    }
                }
                try {
                    endDate = DateUtils.sdf_yyyy_MM_dd_HHmm.parse(dateStr + " 23:59");
                } catch (ParseException e) {
                    e.printStackTrace();
                    endDate = new Date();
                }

                // The fetched list, which may be null, travels to the handler in msg.obj, with the
                // requested type in the message bundle.
                List<BloodPressure> pressList =
                        UIHelper.getPressList(startDate.getTime(),
                                endDate.getTime(), patientId,
                                0, Integer.MAX_VALUE);
				Message msg = handler.obtainMessage(11);
				msg.obj = pressList;
				Bundle bundle = new Bundle();
				bundle.putInt("timeType", type);
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		}).start();
	}

    @Override
    protected void onResume() {
        super.onResume();
        // The observer is registered only while the screen is resumed, so notices that arrive
        // while it is paused do not close it.
        NoticeMessageObserver.getInstance().addObserver(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        NoticeMessageObserver.getInstance().deleteObserver(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a progress dialog that is still showing at destroy time, for example when
        // update finishes the screen while a query is running.
        if (pDialog != null) pDialog.dismiss();
    }

    @Override
    public void update(Observable observable, Object data) {
        if(orderId == null)
            return;

        // Only Order payloads whose id equals the launch orderId close the screen. Long.equals
        // compares the values, and the matching order goes back to the caller with RESULT_OK.
        if(observable instanceof NoticeMessageObserver
                && data instanceof Order){
            Order order = (Order) data;
            if(order.getId().equals(orderId)){
                Intent intent = new Intent();
                intent.putExtra("order", order);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }
    private void isNoticeDialog(String message){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("友情提示");
        builder.setMessage(message);
        // The back key cannot close this alert; only the single button dismisses it.
        builder.setCancelable(false);
        builder.setNegativeButton("确定",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }
}
