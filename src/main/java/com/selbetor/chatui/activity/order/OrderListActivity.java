/*
 * Shows the logged-in doctor's closed orders as a list, and opens the chat history of a completed
 * order when it is tapped. onCreate checks connectivity and the stored doctor, then starts
 * GetClosedOrderService. That task fetches the orders off the main thread through getClosedOrder,
 * using a freshly refreshed bearer token, and hands the sorted result to the adapter. With no
 * network the list stays empty, and with no stored doctor the session-expired dialog is shown
 * instead.
 */
package com.selbetor.chatui.activity.order;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selbetor.chatui.AppDoctorApplication;
import com.selbetor.chatui.R;
import com.selbetor.chatui.activity.BaseActivity;
import com.selbetor.chatui.adapter.OrderListAdapter;
import com.selbetor.chatui.utils.CommonUtils;
import com.selbetor.chatui.utils.HXPreferenceUtils;
import com.selbetor.chatui.widget.UIToast;
import com.selbetor.model.domain.enumutil.OrderStatus;
import com.selbetor.model.domain.model.AuthToken;
import com.selbetor.model.domain.model.Order;
import com.selbetor.model.interfaces.inter_register.OrderList;
import com.selbetor.model.interfaces.inter_register.SelbeTorOrder;
import com.selbetor.model.util.NetWorkService;

import java.util.Collections;

public class OrderListActivity extends BaseActivity {

    ListView listView;
    private OrderListAdapter adapter;
    private Order selectedOrder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);
        TextView title = (TextView) findViewById(R.id.title_name);
        title.setText("解答记录");
        listView = (ListView) findViewById(R.id.order_list);
        if (!CommonUtils.isNetWorkConnected(this)) {
            UIToast.showToast(this, "网络不可用", 2);
            return;
        }
        if (AppDoctorApplication.getInstance().getDoctor() != null) {
            // The task starts before adapter is assigned. This works because onPostExecute runs on
            // the main thread and so cannot run until onCreate has returned and the adapter is in
            // place.
            new GetClosedOrderService().execute(AppDoctorApplication.getInstance().getDoctor().getIdCardNo());
            adapter = new OrderListAdapter(this);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    selectedOrder = (Order) parent.getItemAtPosition(position);
                    if (selectedOrder == null) {
                        Toast.makeText(OrderListActivity.this, "咨询为空", Toast.LENGTH_LONG).show();
                        return;
                    }

                    // Taps on orders in any other status do nothing; only completed orders open
                    // the history screen.
                    if (selectedOrder.getStatus() == OrderStatus.completed.ordinal()) {
                        viewChatHistory(selectedOrder);
                    }
                }
            });
        } else {
            finishALlDialog(this, "验证已过期，请重新登录");
        }
    }


    public void back(View view) {
        finish();
    }

    public void viewChatHistory(Order order) {
        Intent intent = new Intent(this, HistoryChatActivity.class);
        intent.putExtra("order", order);
        intent.putExtra("chatType", 1);
        startActivity(intent);
    }


    public class GetClosedOrderService extends AsyncTask<String, Void, OrderList> {

        @Override
        protected OrderList doInBackground(String... params) {
            return getClosedOrder(params[0]);
        }

        @Override
        protected void onPostExecute(OrderList result) {
            // A null result comes from a failed fetch or a null reply, and leaves the adapter's
            // current list unchanged.
            if (result == null) {
                return;
            }
            // Sorts the returned list in place by its elements' natural ordering before it reaches
            // the adapter.
            Collections.sort(result);
            adapter.setOrderList(result);
        }
    }

    private OrderList getClosedOrder(String doctorId) {
        // Any exception is logged and turned into a null result, which onPostExecute ignores. This
        // includes a null token from refreshToken, which fails on getAccess_token.
        try {
            AuthToken token = CommonUtils.refreshToken();
            SelbeTorOrder selbeTorOrder =  NetWorkService
                    .createApi(SelbeTorOrder.class, HXPreferenceUtils.getInstance().getServerHost());

            return selbeTorOrder.getClosedOrdersByDorctorId("Bearer " + token.getAccess_token(), doctorId);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
