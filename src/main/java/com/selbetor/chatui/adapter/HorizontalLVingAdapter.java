/*
 * Feeds a RecyclerView with orders, one card per order showing the user's photo and name, and a
 * placeholder layout for a null entry. setOrderList replaces the list. A tap passes the row's
 * Order and position to the listener registered by setOnItemClickListener.
 */
package com.selbetor.chatui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selbetor.chatui.R;
import com.selbetor.chatui.utils.UIHelper;
import com.selbetor.model.domain.model.Order;
import com.selbetor.model.interfaces.inter_register.OrderList;

public class HorizontalLVingAdapter extends RecyclerView.Adapter<HorizontalLVingAdapter.ViewHolder> {

    private Context context;
    private OrderList orderList;
    private LayoutInflater mInflater;
    /**
     * Stays null until setOnItemClickListener is called, and taps before that are ignored.
     */
    private OnItemClickListener onItemClickListener = null;

    public HorizontalLVingAdapter(Context context) {
        this.context = context;
        orderList = new OrderList();
        mInflater = LayoutInflater.from(context);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView photo;
        private RelativeLayout layoutCard;
        private RelativeLayout layoutNull;
        private TextView name;
        private ImageView unReadIMG;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, Order order, int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        if (orderList == null) return 0;
        return orderList.size();
    }

    /**
     * Child views are looked up once here and kept in the holder for every later bind of this item
     * view.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with false applies the parent's layout params without attaching the
        // view, because RecyclerView attaches it itself.
        View itemView = mInflater.inflate(R.layout.horizontalving_item, parent, false);
        ViewHolder holder = new ViewHolder(itemView);
        holder.photo = (ImageView) itemView.findViewById(R.id.horizon_ing_item_img);
        holder.name = (TextView) itemView.findViewById(R.id.horizon_ing_item_name);
        holder.unReadIMG = (ImageView) itemView.findViewById(R.id.horizon_ing_item_unread);
        holder.layoutCard = (RelativeLayout) itemView.findViewById(R.id.horizon_lv_l1);
        holder.layoutNull = (RelativeLayout) itemView.findViewById(R.id.horizon_lv_l2);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Both branches set the visibility of both layouts, so a recycled holder never shows the
        // card and the placeholder at once.
        if (orderList.get(position) != null) {
            holder.layoutCard.setVisibility(View.VISIBLE);
            holder.layoutNull.setVisibility(View.GONE);
            // The registered user id stored as the photo view's tag marks which user the recycled
            // view belongs to when it goes to UIHelper.getAcceptPatientImage.
            holder.photo.setTag(orderList.get(position).getRegisteredUserId());
            UIHelper.getAcceptPatientImage(holder.photo, orderList.get(position).getRegisteredUserId(), context);
            holder.name.setText(orderList.get(position).getUserName());
        } else {
            holder.layoutNull.setVisibility(View.VISIBLE);
            holder.layoutCard.setVisibility(View.GONE);
        }

        // The lambda captures the position from this bind. A tap on a placeholder row passes a
        // null Order.
        holder.itemView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(v, orderList.get(position), position);
            }
        });
    }

    /**
     * Copies the entries into the adapter's own list instead of keeping the caller's object, then
     * redraws every row.
     */
    public void setOrderList(OrderList orderList) {
        this.orderList.clear();
        this.orderList.addAll(orderList);
        notifyDataSetChanged();
    }
}
