/*
 * Shows one patient's blood sugar readings as a scatter chart, either for today or for the past
 * week, with the week view filtered by one reading type. onCreate reads the patient and order ids
 * and binds the views, then requests today's data. Each request runs getSugar on a background
 * thread, which posts message 10 carrying the readings and the time mode to the main-thread
 * handler. The handler either draws the chart or shows a notice. While resumed, the screen also
 * listens to the notice observer and closes itself with the order as its result when that order is
 * updated.
 */
package com.selbetor.chatui.activity.profile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.selbetor.chatui.R;
import com.selbetor.chatui.activity.BaseActivity;
import com.selbetor.chatui.adapter.BloodModelAdapter;
import com.selbetor.chatui.observer.NoticeMessageObserver;
import com.selbetor.chatui.utils.CommonUtils;
import com.selbetor.chatui.utils.UIHelper;
import com.selbetor.chatui.widget.GraphicView;
import com.selbetor.model.domain.enumutil.BloodSugarType;
import com.selbetor.model.domain.model.BloodSugar;
import com.selbetor.model.domain.model.Order;
import com.selbetor.model.util.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

@SuppressLint("SimpleDateFormat")
public class BloodSugarActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener, Observer {
    /*选择血糖类型*/
    private String[] typeClass = {"早餐前", "早餐后一小时", "早餐后两小时", "午餐前", "午餐后一小时", "午餐后两小时", "晚餐前", "晚餐后一小时", "晚餐后两小时", "睡前", "其它"};

    private TextView title;
    private RadioGroup radioGroup;
    private RadioButton dayBtn, weekBtn;
    private WebView webView;
    private GraphicView graphicView;
    private BloodModelAdapter bloodAdapter;
    private TextView sugarType;
    private LinearLayout sugarTypeLayout;
    private PopupWindow popupWindow;
    private View popupView;

    /**
     * Replaced on every draw by the day or week labels from DateUtils.
     */
    private List<String> listXLabels;// x轴的标签
    private Map<Integer, String> mapWeek;
    private String patientId;
    private ProgressDialog pDialog;
    /**
     * Stays null when the intent carries no order id, and then update ignores all notices.
     */
    private Long orderId;

    String todayNotice = "该用户没有今天的血糖数据";// 今天没有数据时的提示
    String weekNotice = "选定时间段内，该用户没有血糖数据";// 本周没有数据时的提示
    /**
     * Shared by getSugar's worker threads to build the day's bounds; dateFormat keeps only the
     * date, and dateTimeFormat appends a fixed time to it.
     */
    private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blood_sugar);

        Intent intent = getIntent();
        // Without an intent, the layout is shown but no views are bound and no data is requested.
        if (intent == null) {
            return;
        }
        patientId = intent.getStringExtra("id");
        orderId = (Long) intent.getSerializableExtra("orderId");
        initView();
        initData();
    }

    private void initView() {
        // 设置标题
        title = (TextView) findViewById(R.id.title_name);

        dayBtn = (RadioButton) findViewById(R.id.blood_sugar_day);
        weekBtn = (RadioButton) findViewById(R.id.blood_sugar_week);
        radioGroup = (RadioGroup) findViewById(R.id.blood_sugar_rg);
        webView = (WebView) findViewById(R.id.blood_sugar_webview);
        // 血糖散点图
        graphicView = (GraphicView) findViewById(R.id.blood_sugar_scat);
        sugarType = (TextView) findViewById(R.id.blood_sugar_type);
        sugarTypeLayout = (LinearLayout) findViewById(R.id.blood_sugar_typel1);

        // Matches the day button being the initially highlighted mode, because initData loads
        // today's data first.
        dayBtn.setTextColor(getResources().getColor(R.color.radio_btn_color_p));
        weekBtn.setTextColor(getResources().getColor(R.color.radio_btn_color_n));

        radioGroup.setOnCheckedChangeListener(this);
        sugarType.setOnClickListener(this);
    }

    private void initData() {
        mapWeek = DateUtils.getWeekLabel();
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("正在获取数据...");
        pDialog.setCancelable(false);

        bloodAdapter = new BloodModelAdapter(this);

        title.setText("血糖档案");
        // The local page loads even when offline, before the network check below can return early.
        webView.loadUrl("file:///android_asset/blood_sugar.html");
        if (!CommonUtils.isNetWorkConnected(this)) {
            Toast.makeText(this, "没有网络，不能查看数据", Toast.LENGTH_LONG).show();
            return;
        }
        // 绘制散点图
        getSugar(1, null);
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            if (msg.what == 10) {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                // An order notice may have closed the screen while the query ran.
                if (isFinishing()) return;
                List<BloodSugar> sugars = (List<BloodSugar>) msg.obj;
                Bundle data = msg.getData();
                int timeType = data.getInt("timeType");
                graphicView.setVisibility(View.VISIBLE);
                String notice = null;
                // Only 1 and 2 are ever sent by getSugar; any other value would leave the notice
                // null.
                if (timeType == 1) {
                    notice = todayNotice;
                } else if (timeType == 2) {
                    notice = weekNotice;
                }
                // A null or empty result is treated alike: the chart is hidden and a notice naming
                // the empty period is shown.
                if (sugars != null && !sugars.isEmpty()) {
                    drawSuagrScatter(timeType, sugars);
                } else {
                    isNoticeDialog(notice);
                    graphicView.setVisibility(View.INVISIBLE);
                }
            }

        }
    };

    /**
     * Public with a View parameter so it can be used as a click handler; it only closes the
     * screen.
     */
    public void back(View v) {
        finish();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.blood_sugar_day:
                dayBtn.setTextColor(getResources().getColor(R.color.radio_btn_color_p));
                weekBtn.setTextColor(getResources().getColor(R.color.radio_btn_color_n));
                // The type selector only applies to the week view, so it is hidden for today's
                // data.
                sugarTypeLayout.setVisibility(View.GONE);
                if (!CommonUtils.isNetWorkConnected(this)) {
                    Toast.makeText(this, "没有网络，不能查看数据", Toast.LENGTH_LONG).show();
                    // Offline, the old chart is hidden rather than left showing data from the
                    // other mode.
                    graphicView.setVisibility(View.INVISIBLE);
                    return;
                }
                getSugar(1, null);
                break;
            case R.id.blood_sugar_week:
                dayBtn.setTextColor(getResources().getColor(R.color.radio_btn_color_n));
                weekBtn.setTextColor(getResources().getColor(R.color.radio_btn_color_p));
                sugarTypeLayout.setVisibility(View.VISIBLE);
                // Resets the label to the first type so it agrees with the beforeBreakfast request
                // below, which is position 0 in the popup.
                sugarType.setText("早餐前");
                if (!CommonUtils.isNetWorkConnected(this)) {
                    Toast.makeText(this, "没有网络，不能查看数据", Toast.LENGTH_LONG).show();
                    graphicView.setVisibility(View.INVISIBLE);
                    return;
                }
                getSugar(2, BloodSugarType.beforeBreakfast);
                break;

            default:
                break;
        }
    }

    /**
     *  血糖的散点图
     * @param timeType  血糖的图形区别（用于区别是用于一天内的多次血糖测试还是多天的多次血糖测试;默认为今天时间段1，本周时间段2）
     * @param bloodSugars 血糖数据
     */
    private void drawSuagrScatter(int timeType, List<BloodSugar> bloodSugars) {
        // The two arrays are parallel: index i holds the x and y of reading i.
        Double[] xvalue = new Double[bloodSugars.size()];
        Double[] yvalue = new Double[bloodSugars.size()];
        if (timeType == 1) {
            listXLabels = DateUtils.getListSugarType();
            for (int i = 0; i < bloodSugars.size(); i++) {
                // In day mode the x position comes from the reading type's enum ordinal, offset by
                // 0.8, so a type with ordinal 2 lands at 2.8; the other type is offset by 1.0
                // instead, e.g. an ordinal of 10 lands at 11.0.
                if(bloodSugars.get(i).getType() != BloodSugarType.other){
                    xvalue[i] = 0.8 + bloodSugars.get(i).getType().ordinal();
                }else{
                    xvalue[i] = 1.0 + bloodSugars.get(i).getType().ordinal();
                }
                yvalue[i] = bloodSugars.get(i).getNumber();
            }
            graphicView.setData(yvalue, xvalue, listXLabels, 50, 10, 12, GraphicView.ViewStyle.Scatter, "");
            graphicView.invalidate();
        } else if (timeType == 2) {
            // In week mode the x position is derived from each reading's creation time through the
            // weekday map loaded in initData.
            listXLabels = DateUtils.getListWeekLabel();
            for (int i = 0; i < bloodSugars.size(); i++) {
                Date createTime = bloodSugars.get(i).getCreateTime();
                xvalue[i] = DateUtils.getDoubleByDate(mapWeek, createTime);
                yvalue[i] = bloodSugars.get(i).getNumber();
            }
            // The week chart is configured with 7 where the day chart uses 12.
            graphicView.setData(yvalue, xvalue, listXLabels, 50, 10, 7, GraphicView.ViewStyle.Scatter, " ");
            graphicView.invalidate();
        }
    }

    /**
     *
     * @param timeType 时间区间为一天或一周
     * @param sugarType 数据类型
     */
    private void getSugar(final int timeType, final BloodSugarType sugarType) {
        // The dialog cannot be cancelled, so it stays until the handler receives the reply and
        // dismisses it, or the screen is destroyed.
        pDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The end bound is today at 23:59, made by formatting today's date and parsing it
                // back with the time added; a parse failure falls back to the current moment.
                Date endTime;
                String sTime = dateFormat.format(new Date());
                try {
                    endTime = dateTimeFormat.parse(sTime + " 23:59");
                } catch (ParseException e) {
                    e.printStackTrace();
                    endTime = new Date();
                }
                Date startTime = null;
                // Week mode starts from DateUtils.getLastWeek(); day mode starts at today's 00:00,
                // so a day D queries D 00:00 to D 23:59.
                if (timeType == 2) {
                    startTime = DateUtils.getLastWeek();
                } else {
                    try {
                        startTime = dateTimeFormat.parse(sTime + " 00:00");
                    } catch (ParseException e) {
                        e.printStackTrace();
                        startTime = new Date();
                    }
                }
                // Asks for every matching row from offset 0, with Integer.MAX_VALUE as the count;
                // day mode passes no type, week mode passes the selected one.
                List<BloodSugar> sugars = UIHelper.getSugarList(startTime.getTime(), endTime.getTime(), patientId, sugarType,
                        0, Integer.MAX_VALUE);
                Message message = handler.obtainMessage(10);
                message.obj = sugars;
                Bundle data = new Bundle();
                // The time mode travels with the reply so the handler knows which chart and notice
                // to use, since several requests may be in flight.
                data.putInt("timeType", timeType);
                message.setData(data);
                handler.sendMessage(message);
            }
        }).start();
    }

    /**
     * 筛选选择框
     *
     * @param typeLabel
     */
    @SuppressLint("InflateParams")
    private void showTypeSelection(final TextView typeLabel, final String[] typeNames) {

        // A new popup and view are built on each open; onClick dismisses the previous one first so
        // only one is shown.
        popupView = getLayoutInflater().inflate(R.layout.blood_model_type, null);
        // The popup is as wide as the type label and 320 pixels high.
        popupWindow = new PopupWindow(popupView, typeLabel.getWidth(), 320);
        ListView lv = (ListView) popupView.findViewById(R.id.filter_spinner_list);
        bloodAdapter.setNameList(typeNames);
        lv.setAdapter(bloodAdapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popupWindow.dismiss();
                String selectName = typeNames[position];
                typeLabel.setText(selectName);
                // The row position, not the label text, decides the type, so typeClass and
                // getSugarTypeBySelect must keep the same order.
                BloodSugarType sugarType = getSugarTypeBySelect(position);
                getSugar(2, sugarType);
            }
        });
        popupWindow.setFocusable(true);
        // A background drawable is set so that, together with focusability, touches outside the
        // popup close it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Every dismissal, by selection or by touching outside, turns the arrow back down;
                // onClick turned it up when opening.
                typeLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.black_arrow_down, 0);

            }
        });
        popupWindow.showAsDropDown(typeLabel, 0, 1);
    }

    /**
     * 返回选择血糖类型
     *
     * @param position
     * @return
     */
    protected BloodSugarType getSugarTypeBySelect(int position) {
        // Maps popup rows 0 to 10 onto the eleven reading types in typeClass order; any other
        // position returns null.
        if (position == 0) {
            return BloodSugarType.beforeBreakfast;
        } else if (position == 1) {
            return BloodSugarType.afterBreakfastOneHour;
        } else if (position == 2) {
            return BloodSugarType.afterBreakfastTwoHour;
        } else if (position == 3) {
            return BloodSugarType.beforeLunch;
        } else if (position == 4) {
            return BloodSugarType.afterLunchOneHour;
        } else if (position == 5) {
            return BloodSugarType.afterLunchTwoHour;
        } else if (position == 6) {
            return BloodSugarType.beforeSupper;
        } else if (position == 7) {
            return BloodSugarType.afterSupperOneHour;
        } else if (position == 8) {
            return BloodSugarType.afterSupperTwoHour;
        } else if (position == 9) {
            return BloodSugarType.beforeSleep;
        } else if (position == 10) {
            return BloodSugarType.other;
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.blood_sugar_type:
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                showTypeSelection(sugarType, typeClass);
                // The arrow is flipped up after the popup is shown, and the popup's dismiss
                // listener flips it back.
                sugarType.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.green_arrow_up, 0);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while in the foreground, so order notices arriving while paused are not
        // delivered to this screen.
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
        // Dismissing here keeps the non-cancelable progress dialog from outliving the activity's
        // window when a request is still running.
        if (pDialog != null) pDialog.dismiss();
    }

    @Override
    public void update(Observable observable, Object data) {
        if (orderId == null)
            return;
        if (observable instanceof NoticeMessageObserver) {
            if (data instanceof Order) {
                Order updateOrder = (Order) data;
                // Only an update for the order this screen was opened with closes it; the updated
                // order is handed back to the caller as the result.
                if (updateOrder.getId().equals(orderId)) {
                    Intent intent = new Intent();
                    intent.putExtra("order", updateOrder);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        }
    }
	
	/**
	 * The notice cannot be cancelled by back or an outside touch; its single button is the only
	 * way to close it.
	 */
	private void isNoticeDialog(String noticeStr){
		AlertDialog.Builder builder = new AlertDialog.Builder(BloodSugarActivity.this);
		builder.setTitle("友情提示");
		builder.setMessage(noticeStr);
		builder.setCancelable(false);
		builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}
}
