/*
 * Shows one patient's ECG records in a list and fetches them from the server in pages of ten.
 * onCreate reads the patient id and name from the intent, sets the title and starts the first
 * fetch. onLoad fetches further pages when the swipe layout asks for them. Each fetch runs
 * getECGDataList on a new thread and posts the result to mUIHandler, which dismisses the loading
 * dialog, sets mState from the page size, and replaces or appends the adapter's data. mState then
 * decides whether onLoad may request another page.
 */
package com.selbetor.chatui.activity.data;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selbetor.chatui.R;
import com.selbetor.chatui.activity.BaseActivity;
import com.selbetor.chatui.adapter.ECGDataListAdapater;
import com.selbetor.chatui.utils.CommonUtils;
import com.selbetor.chatui.utils.HXPreferenceUtils;
import com.selbetor.chatui.widget.LoadingDialog;
import com.selbetor.chatui.widget.SwipyRefreshLayout;
import com.selbetor.chatui.widget.UIToast;
import com.selbetor.model.domain.model.AuthToken;
import com.selbetor.model.domain.model.ECGDataPassHelper;
import com.selbetor.model.interfaces.inter_other.SelbeTorECGData;
import com.selbetor.model.util.NetWorkService;

import java.util.List;

public class SearchECGDataActivity extends BaseActivity implements SwipyRefreshLayout.OnRefreshListener {

    private LoadingDialog loaDialog;
    private SwipyRefreshLayout swipyRefreshLayout;
    private ListView mListView;
    private ECGDataListAdapater adapter;
    private static  final int WHAT_DID_REFRESH = 100;

    //当第一次加载完成后，还有更多的查询
    private static  final int WHAT_DID_MORE = 101;


    /**
     * Static, so it is shared by all instances of this activity; it stays STATE_NONE (0) until a
     * fetch result arrives.
     */
    public static int mState;
    // 还可以加载更多
    public final static int STATE_LOADMORE = 2;
    // 没有更多
    public final static int STATE_NOMORE = 3;

    // normal status
    public final static int STATE_NONE = 0;
    private String patIdCardNo;
    private String name;
    private TextView title;

    /**
     * Created during construction on the main thread, so its handleMessage runs on the UI thread;
     * this is the only place worker-thread results reach the adapter and views.
     */
    @SuppressLint("HandlerLeak")
    private Handler mUIHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_DID_REFRESH: {
                    if (loaDialog != null && loaDialog.isShowing()) {
                        loaDialog.dismiss();
                    }
                    List<ECGDataPassHelper> ecgDataHelperList = (List<ECGDataPassHelper>) msg.obj;
                    if (ecgDataHelperList != null && !ecgDataHelperList.isEmpty()) {
                        // Ten matches the page size requested in getECGDataList, so a short page
                        // means the server has nothing further; for example 7 records gives
                        // STATE_NOMORE and 10 gives STATE_LOADMORE.
                        if (ecgDataHelperList.size() < 10) {
                            mState = STATE_NOMORE;
                        } else {
                            mState = STATE_LOADMORE;
                        }

                        adapter.setEcgDataList(ecgDataHelperList);
                    } else {
                        // A null list (the fetch threw) and an empty list are treated alike, and
                        // any later onLoad is refused.
                        mState = STATE_NONE;
                        Toast.makeText(SearchECGDataActivity.this, "没有获取到心电数据", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    break;
                }

                case WHAT_DID_MORE:
                    if (loaDialog != null && loaDialog.isShowing()) {
                        loaDialog.dismiss();
                    }
                    List<ECGDataPassHelper> helperList = (List<ECGDataPassHelper>) msg.obj;
                    if (helperList != null && !helperList.isEmpty()) {
                        if (helperList.size() < 10) {
                            mState = STATE_NOMORE;
                        } else {
                            mState = STATE_LOADMORE;
                        }
                        UIToast.showToastAtBelive(SearchECGDataActivity.this, "加载了" + helperList.size() + "条心电数据");
                        // Appends rather than replaces, so earlier pages stay visible.
                        adapter.addEcgDataList(helperList);
                    }else {
                        if (!SearchECGDataActivity.this.isFinishing()) {
                            Toast.makeText(SearchECGDataActivity.this, "没有更多心电数据了", Toast.LENGTH_LONG).show();
                        }
                        mState = STATE_NONE;
                    }

                    // Runs for both outcomes so the indicator started by the pull gesture always
                    // stops.
                    swipyRefreshLayout.setRefreshing(false);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_ecg_data);
        // Must follow setContentView, since initView looks up views in that layout.
        initView();
        Intent intent = getIntent();
        // Without an intent the title is left unset and nothing is fetched.
        if (intent == null) {
            return;
        }
        patIdCardNo = intent.getStringExtra("patientId");
        name = intent.getStringExtra("name");
        title = (TextView) findViewById(R.id.title_name);
        if(TextUtils.isEmpty(name)){
            title.setText("查看心电数据");
        }else{
            title.setText(name+"——心电数据");
        }
        // No patient id means no request; mState stays STATE_NONE, so onLoad will also refuse.
        if (TextUtils.isEmpty(patIdCardNo)) {
            return;
        }
        getECGDataByPatient();
    }

    private void initView() {
        swipyRefreshLayout = (SwipyRefreshLayout) findViewById(R.id.ecg_swipyrl);
        mListView = (ListView) findViewById(R.id.ecg_list);
        swipyRefreshLayout.setFirstIndex(0);
        swipyRefreshLayout.setOnRefreshListener(this);
        loaDialog = new LoadingDialog(this);
        loaDialog.setCanceledOnTouchOutside(false);
        loaDialog.setLoadText("正在获取心电数据...");

        adapter = new ECGDataListAdapater(this);
        mListView.setAdapter(adapter);
    }

    /**
     * 联网请求心电数据
     */
    private void getECGDataByPatient() {
        // Checked before the dialog is shown, so an offline start leaves no dialog on screen.
        if (!CommonUtils.isNetWorkConnected(this)) {
            UIToast.showToast(this,"网络不可用",2);
            return;
        }
        if (TextUtils.isEmpty(patIdCardNo)) {
            UIToast.showToast(this,"病人为空",1);
            return;
        }
        if (loaDialog != null) {
            loaDialog.show();
        }
        // The network call must stay off the main thread; only the message carrying the list
        // crosses back to the UI.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Index 0 requests the first page; the result replaces whatever the adapter held.
                List<ECGDataPassHelper> ecgDataHelperList = getECGDataList(patIdCardNo, 0);
                Message message = mUIHandler.obtainMessage(WHAT_DID_REFRESH);
                message.obj = ecgDataHelperList;
                mUIHandler.sendMessage(message);
            }
        }).start();
    }

    /**
     * 返回事件
     */
    public void back(View v) {
        finish();

    }


    @Override
    public void onRefresh(int direction) {

    }

    /**
     * 联网获取更多数据
     */
    @Override
    public void onLoad(final int index) {
        //判断网络
        if (!CommonUtils.isNetWorkConnected(this)) {
            UIToast.showToast(this,"网络不可用",2);
            // Each early exit clears the refreshing state itself, because no handler message will
            // arrive to do it.
            swipyRefreshLayout.setRefreshing(false);
            return;
        }
        //判断患者身份证号
        if (TextUtils.isEmpty(patIdCardNo)) {
            Toast.makeText(this, "请先选择用户", Toast.LENGTH_SHORT).show();
            swipyRefreshLayout.setRefreshing(false);
            return;
        }
        // Only a full previous page (STATE_LOADMORE) allows another request; an empty, failed or
        // short page blocks further loads.
        if (mState == STATE_NONE || mState == STATE_NOMORE) {
            Toast.makeText(this,"没有更多心电数据了",Toast.LENGTH_LONG).show();
            swipyRefreshLayout.setRefreshing(false);

        } else {
            if (loaDialog != null) {
                loaDialog.show();
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The index supplied by the layout is passed through unchanged as the
                    // request's paging argument.
                    List<ECGDataPassHelper> ecgDataHelperList = getECGDataList(patIdCardNo, index);
                    Message message = mUIHandler.obtainMessage(WHAT_DID_MORE);
                    message.obj = ecgDataHelperList;
                    mUIHandler.sendMessage(message);
                }
            }).start();
        }
    }

    /**
     * 获取ECGDataList集合
     */
    private List<ECGDataPassHelper> getECGDataList(String patIdCardNo, int index) {
        // Gets a fresh token, builds the API for the host stored in preferences and sends it as a
        // Bearer header; any exception along the way is printed and turns into a null return,
        // which the handler treats as no data.
        try {
            AuthToken authToken = CommonUtils.refreshToken();
            SelbeTorECGData ecgData = NetWorkService.createApi(SelbeTorECGData.class, HXPreferenceUtils.getInstance().getServerHost());
            // The final argument, 10, is the page size that the handler's size-below-10 checks
            // depend on; change them together.
            return ecgData.getECGDataHelperByIdCard("Bearer " + authToken.getAccess_token(),
                    patIdCardNo, -1L, -1L, index, 10);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
