/*
 * Shows incoming orders as cards on which a doctor can accept or refuse each one. The constructor
 * starts a thread that collects the id card numbers of users registered with the current doctor,
 * then posts message 1000 so the cards are rebound with the preferred-doctor label. Accepting or
 * refusing changes the order's status locally, then an AsyncTask sends the order through the
 * static updateOrder under a shared loading dialog. On success the result is saved to OrderDao and
 * the list is reloaded from findPacedOrders; accepting also opens ChatActivity. An empty list is
 * shown as one placeholder card.
 */
package com.selbetor.chatui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selbetor.chatui.AppDoctorApplication;
import com.selbetor.chatui.R;
import com.selbetor.chatui.activity.chat.ChatActivity;
import com.selbetor.chatui.db.OrderDao;
import com.selbetor.chatui.utils.CommonUtils;
import com.selbetor.chatui.utils.HXPreferenceUtils;
import com.selbetor.chatui.utils.UIHelper;
import com.selbetor.chatui.widget.LoadingDialog;
import com.selbetor.chatui.widget.UIToast;
import com.selbetor.model.domain.enumutil.OrderStatus;
import com.selbetor.model.domain.model.AuthToken;
import com.selbetor.model.domain.model.Doctor;
import com.selbetor.model.domain.model.Order;
import com.selbetor.model.domain.model.RegisteredUser;
import com.selbetor.model.interfaces.inter_register.OrderList;
import com.selbetor.model.interfaces.inter_register.SelbeTorOrder;
import com.selbetor.model.util.NetWorkService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HorizontalListViewAdapter extends RecyclerView.Adapter<HorizontalListViewAdapter.ViewHolder> {

    private Context context;
    private OrderList orderList;
    private LayoutInflater mInflater;
    /**
     * Never assigned anywhere in this class, so the entry getItemCount inserts is null, which
     * onBindViewHolder draws as the placeholder.
     */
    private Order order = null;
    /**
     * Synchronized because the constructor's thread adds to it while onBindViewHolder reads it on
     * the main thread.
     */
    private List<String> registeredIdCardNos = Collections.synchronizedList(new ArrayList<>());
    private Doctor doctor;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1000) {
                notifyDataSetChanged();
            }
        }
    };
    private LoadingDialog loaDialog;

    public HorizontalListViewAdapter(Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        orderList = new OrderList();
        loaDialog = new LoadingDialog(context);
        this.doctor = AppDoctorApplication.getInstance().getDoctor();
        // Without a doctor or an id card number no lookup runs, and every card shows the
        // not-chosen label.
        if (doctor == null || doctor.getIdCardNo() == null) {
            return;
        }
        new Thread(() -> {
            List<RegisteredUser> registeredList = UIHelper.getRegisterUser(doctor.getIdCardNo());
            if (registeredList != null) {
                for (int i = 0; i < registeredList.size(); i++) {
                    registeredIdCardNos.add(registeredList.get(i).getIdCardNo());
                }
                // Sent only when the lookup returns a list, after all ids are added; a null result
                // leaves the list empty and sends nothing.
                handler.sendEmptyMessage(1000);
            }
        }).start();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView name;
        private TextView num;
        private TextView age;
        private TextView gender;
        private TextView height;
        private TextView weight;
        private TextView relationToMe;
        private ImageView photo;
        private Button receiveBtn;
        private Button refuseBtn;
        private Button receivingBtn;
        private LinearLayout layoutButtons;
        private LinearLayout layoutReceiving;
        private RelativeLayout layoutCard;
        private RelativeLayout layoutNull;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public int getItemCount() {
        // Reading the count has a side effect: an empty list gets a null entry appended, so the
        // adapter reports at least one item and shows it as the placeholder. That null entry stays
        // until setOrderList clears the list.
        if (orderList.isEmpty()) {
            orderList.add(order);
            return 1;
        }
        return orderList.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = mInflater.inflate(R.layout.horizontallistview_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(itemView);
        viewHolder.photo = (ImageView) itemView.findViewById(R.id.horizon_item_img);
        viewHolder.name = (TextView) itemView.findViewById(R.id.horizon_item_name);
        viewHolder.num = (TextView) itemView.findViewById(R.id.horizon_item_num);
        viewHolder.age = (TextView) itemView.findViewById(R.id.horizon_item_age);
        viewHolder.gender = (TextView) itemView.findViewById(R.id.horizon_item_gender);
        viewHolder.height = (TextView) itemView.findViewById(R.id.horizon_item_height);
        viewHolder.weight = (TextView) itemView.findViewById(R.id.horizon_item_weight);
        viewHolder.relationToMe = (TextView) itemView.findViewById(R.id.horizon_item_relationtome);
        viewHolder.receiveBtn = (Button) itemView.findViewById(R.id.horizon_item_receive);
        viewHolder.refuseBtn = (Button) itemView.findViewById(R.id.horizon_item_refuse);
        viewHolder.receivingBtn = (Button) itemView.findViewById(R.id.horizon_item_receiving);
        viewHolder.layoutButtons = (LinearLayout) itemView.findViewById(R.id.horizon_item_layout);
        viewHolder.layoutReceiving = (LinearLayout) itemView.findViewById(R.id.horizon_item_layout2);
        viewHolder.layoutCard = (RelativeLayout) itemView.findViewById(R.id.horizon_ly1);
        viewHolder.layoutNull = (RelativeLayout) itemView.findViewById(R.id.horizon_ly2);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        if (orderList.get(position) != null) {
            holder.layoutCard.setVisibility(View.VISIBLE);
            holder.layoutNull.setVisibility(View.GONE);
            // The registered user id tags the photo, and the patient id tags the four detail
            // views. Each tag is set before its view goes to a UIHelper loader and marks which
            // patient the recycled view currently belongs to.
            holder.photo.setTag(orderList.get(position).getRegisteredUserId());
            UIHelper.getPatientImage(holder.photo, orderList.get(position).getRegisteredUserId(), context);
            holder.name.setText(orderList.get(position).getUserName());
            holder.age.setTag(orderList.get(position).getPatientId());
            holder.gender.setTag(orderList.get(position).getPatientId());
            holder.weight.setTag(orderList.get(position).getPatientId());
            holder.height.setTag(orderList.get(position).getPatientId());
            UIHelper.getPatientInfo(holder.age, holder.gender, holder.weight, holder.height, orderList.get(position).getPatientId());
            // Shows a one-based counter; for example, position 0 of three orders gives "1/3".
            holder.num.setText((position + 1) + "/" + orderList.size());
            // Marked as choosing this doctor when registeredIdCardNos has the row's registered user id.
            if (registeredIdCardNos.contains(orderList.get(position).getRegisteredUserId())) {
                holder.relationToMe.setTextColor(context.getResources().getColor(R.color.common_top_bar_green_bg));
                holder.relationToMe.setText("已选我为首选医生");
                System.out.println("集合的size为：" + registeredIdCardNos.size() + "是我的病人");
            } else {
                holder.relationToMe.setTextColor(context.getResources().getColor(R.color.text_light_gray));
                holder.relationToMe.setText("未选我为首选医生");
                System.out.println("集合的size为：" + registeredIdCardNos.size() + "不是我的病人");
            }
            // Only an order still in the placed status shows the accept and refuse buttons; any
            // other status shows the receiving layout. The comparison uses enum ordinals, so
            // getStatus must hold an OrderStatus ordinal.
            if (orderList.get(position).getStatus() == OrderStatus.placed.ordinal()) {
                holder.layoutReceiving.setVisibility(View.GONE);
                holder.layoutButtons.setVisibility(View.VISIBLE);
            } else {
                holder.layoutButtons.setVisibility(View.GONE);
                holder.layoutReceiving.setVisibility(View.VISIBLE);
            }
            holder.receiveBtn.setOnClickListener(v -> {
                // Both buttons check the connection first and, when offline, show a toast without
                // changing anything.
                if (!CommonUtils.isNetWorkConnected(context)) {
                    UIToast.showToast(context, "网络不可用", 2);
                    return;
                }
                // The status changes locally before the request, and the redraw switches this card
                // to the receiving layout at once. If the request returns null, onPostExecute
                // returns without restoring the old status.
                orderList.get(position).setStatus(OrderStatus.accepted.ordinal());
                notifyDataSetChanged();
                new UpdateOrderService(orderList.get(position), context).execute(orderList.get(position));
            });
            holder.refuseBtn.setOnClickListener(v -> {
                if (!CommonUtils.isNetWorkConnected(context)) {
                    UIToast.showToast(context, "网络不可用", 2);
                    return;
                }
                orderList.get(position).setStatus(OrderStatus.rejected.ordinal());
                // Unlike accepting, refusing does not redraw here; UpdateOrderRejectService
                // redraws after its request finishes.
                new UpdateOrderRejectService().execute(orderList.get(position));
            });
        } else {
            holder.layoutNull.setVisibility(View.VISIBLE);
            holder.layoutCard.setVisibility(View.GONE);
        }
    }

    /**
     * A null argument empties the list, and the next getItemCount then inserts the placeholder
     * entry.
     */
    public void setOrderList(OrderList orderList) {
        if (orderList == null) {
            this.orderList.clear();
            notifyDataSetChanged();
            return;
        }
        this.orderList.clear();
        this.orderList.addAll(orderList);
        notifyDataSetChanged();
    }

    /**
     * Shares loaDialog with UpdateOrderService. On success it saves the returned order and reloads
     * the list from findPacedOrders; on failure it only rebinds the current rows.
     */
    class UpdateOrderRejectService extends AsyncTask<Order, Void, Order> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loaDialog.setCancelable(false);
            loaDialog.setLoadText("正在发送...");
            loaDialog.show();
        }

        @Override
        protected Order doInBackground(Order... params) {
            return updateOrder(params[0]);
        }

        @Override
        protected void onPostExecute(Order result) {
            super.onPostExecute(result);
            if (loaDialog != null && loaDialog.isShowing()) {
                loaDialog.dismiss();
            }
            if (result == null) {
                notifyDataSetChanged();
                return;
            }
            OrderDao.getIntance().updateOrder(result);
            HorizontalListViewAdapter.this.setOrderList(OrderDao.getIntance().findPacedOrders());
        }
    }

    /**
     * Returns the server's copy of the order, or null when the token refresh returns null or
     * throws, or when the API call throws; both callers treat null as failure. The token goes out
     * as a Bearer authorization header to the host stored in HXPreferenceUtils. Because it makes
     * network calls, it is called from doInBackground.
     */
    public static Order updateOrder(Order order) {
        AuthToken token;
        try {
            token = CommonUtils.refreshToken();
            if (token == null) {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        try {
            SelbeTorOrder orderApi = NetWorkService.createApi(SelbeTorOrder.class, HXPreferenceUtils.getInstance().getServerHost());
            order = orderApi.updateOrder("Bearer " + token.getAccess_token(), order);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return order;
    }

    /**
     * Sends an accepted order and, on success, opens the chat with the patient.
     */
    public class UpdateOrderService extends AsyncTask<Order, Void, Order> {

        Order order;
        Context context;

        public UpdateOrderService(Order order, Context context) {
            this.order = order;
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loaDialog.setLoadText("正在加载");
            loaDialog.setCancelable(false);
            loaDialog.show();

        }

        @Override
        protected Order doInBackground(Order... params) {
            // Works on params[0] and overwrites the order given to the constructor; the accept
            // button passes the same order to both.
            order = params[0];
            order = updateOrder(order);
            return order;
        }

        @Override
        protected void onPostExecute(final Order result) {
            if (loaDialog != null && loaDialog.isShowing()) {
                loaDialog.dismiss();
            }
            if (result == null) {
                return;
            }
            OrderDao.getIntance().updateOrder(result);
            // After the save, the list holds whatever findPacedOrders returns.
            setOrderList(OrderDao.getIntance().findPacedOrders());
            Intent intent = new Intent(context, ChatActivity.class);
            // The chat is keyed by the result's getPatientEasename value, and the order and
            // chatType 1 are passed along with it.
            intent.putExtra("userId", result.getPatientEasename());
            intent.putExtra("order", result);
            intent.putExtra("chatType", 1);
            context.startActivity(intent);
        }

    }

}
