package com.selbetor.easeui.adapter;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.selbetor.chatui.R;
import com.selbetor.model.domain.model.Order;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat of a finished order with its patient: the conversation's loaded messages sent strictly
 * between the order's creation and update time, oldest first.
 */
public class HistoryMessageAdapter extends BaseAdapter {
    private final Context context;
    private final Order order;
    private final ListView listView;
    private final EMConversation conversation;
    private List<EMMessage> messages = new ArrayList<>();

    public HistoryMessageAdapter(Context context, String username, Order order, ListView listView) {
        this.context = context;
        this.order = order;
        this.listView = listView;
        conversation = EMClient.getInstance().chatManager()
                .getConversation(username, EMConversation.EMConversationType.Chat, true);
    }

    public void refresh() {
        long start = order.getCreationTime().getTime(), end = order.getUpdateTime().getTime();
        List<EMMessage> inOrder = new ArrayList<>();
        for (EMMessage message : conversation.getAllMessages()) {
            if (message.getMsgTime() > start && message.getMsgTime() < end) inOrder.add(message);
        }
        messages = inOrder;
        notifyDataSetChanged();
    }

    public void refreshSeekTo(int position) {
        refresh();
        listView.setSelection(position);
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public EMMessage getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.history_message_item, parent, false);
        }
        EMMessage message = messages.get(position);
        boolean sent = message.direct() == EMMessage.Direct.SEND;
        ((LinearLayout) convertView).setGravity(sent ? Gravity.END : Gravity.START);
        ((TextView) convertView.findViewById(R.id.history_msg_time))
                .setText(DateFormat.format("yyyy-MM-dd HH:mm", message.getMsgTime()));
        ((TextView) convertView.findViewById(R.id.history_msg_name))
                .setText(sent ? context.getString(R.string.chat_history_me) : order.getUserName());
        ((TextView) convertView.findViewById(R.id.history_msg_content)).setText(message.getType() == EMMessage.Type.TXT
                ? ((EMTextMessageBody) message.getBody()).getMessage()
                : context.getString(R.string.chat_history_unsupported));
        return convertView;
    }
}
