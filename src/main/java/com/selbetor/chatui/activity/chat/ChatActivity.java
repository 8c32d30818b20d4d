/*
 * Shows one chat conversation as a plain list and lets the doctor send text. onCreate reads the
 * peer id, chat type and optional order from the intent and opens the SDK conversation. refresh
 * rebuilds the rows from the messages that conversation holds in memory. Pull-down loads older
 * pages from the local store into the same conversation, sending adds a message, and incoming
 * messages for this peer trigger refresh on the UI thread. The activity listens for messages only
 * between onCreate and onDestroy.
 */
package com.selbetor.chatui.activity.chat;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.selbetor.chatui.R;
import com.selbetor.chatui.activity.BaseActivity;
import com.selbetor.chatui.db.DoctorGroupDao;
import com.selbetor.chatui.utils.ToastUtil;
import com.selbetor.easeui.utils.EaseCommonUtils;
import com.selbetor.model.domain.model.Order;

import java.util.List;

/**
 * 聊天界面：chatType 1 为与患者单聊（userId 为患者的环信ID），2 为医生群聊（userId 为群ID）
 */
public class ChatActivity extends BaseActivity implements EMMessageListener {
	/**
	 * Number of older messages fetched per pull-down.
	 */
	private static final int PAGE_SIZE = 20;
	private String userId;
	private int chatType;
	private Order order;
	private EMConversation conversation;
	private ArrayAdapter<EMMessage> adapter;
	private ListView listView;
	private EditText input;
	private SwipeRefreshLayout swipeLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		userId = getIntent().getStringExtra("userId");
		// Defaults to 1, so an intent without chatType opens a one-to-one chat.
		chatType = getIntent().getIntExtra("chatType", 1);
		order = (Order) getIntent().getSerializableExtra("order");
		TextView title = (TextView) findViewById(R.id.title_name);
		if (chatType == 2) {
			title.setText("医生群聊");
			TextView members = (TextView) findViewById(R.id.title_right_btn);
			members.setText("群成员");
			members.setVisibility(View.VISIBLE);
			members.setOnClickListener(this::groupMembers);
		} else {
			title.setText(order != null ? "病人--" + order.getUserName() : userId);
		}
		listView = (ListView) findViewById(R.id.chat_list);
		input = (EditText) findViewById(R.id.chat_input);
		// Rows reuse convertView; a message that is not text shows a fixed placeholder string
		// instead of its body.
		adapter = new ArrayAdapter<EMMessage>(this, R.layout.chat_item) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(getContext()).inflate(R.layout.chat_item, parent, false);
				}
				EMMessage message = getItem(position);
				((TextView) convertView.findViewById(R.id.chat_item_from)).setText(senderName(message));
				((TextView) convertView.findViewById(R.id.chat_item_text)).setText(message.getType() == EMMessage.Type.TXT
						? ((EMTextMessageBody) message.getBody()).getMessage() : getString(R.string.chat_history_unsupported));
				return convertView;
			}
		};
		listView.setAdapter(adapter);
		// The last argument asks the SDK to create the conversation if it does not exist yet.
		conversation = EMClient.getInstance().chatManager()
				.getConversation(userId, EaseCommonUtils.getConversationType(chatType), true);
		// Must come after the adapter is attached and the conversation fetched, because refresh
		// reads both.
		refresh();
		swipeLayout = (SwipeRefreshLayout) findViewById(R.id.chat_swipe_layout);
		swipeLayout.setOnRefreshListener(this::loadOlder);
		// Registered only after the list is filled; onDestroy unregisters it so a finished screen
		// gets no callbacks.
		EMClient.getInstance().chatManager().addMessageListener(this);
	}

	@Override
	protected void onDestroy() {
		EMClient.getInstance().chatManager().removeMessageListener(this);
		super.onDestroy();
	}

	private String senderName(EMMessage message) {
		// Own messages get a fixed label. In a group chat other senders get their member nick, and
		// in a single chat they get the order's patient name, with the raw sender id as the
		// fallback.
		if (message.direct() == EMMessage.Direct.SEND) {
			return getString(R.string.chat_history_me);
		}
		String name = chatType == 2 ? DoctorGroupDao.getIntance().getNickByEaseId(message.getFrom())
				: order != null ? order.getUserName() : null;
		return name != null ? name : message.getFrom();
	}

	private void refresh() {
		// Rebuilds the rows from scratch instead of appending, so sent, received and newly loaded
		// messages all appear in conversation order; then it scrolls to the newest.
		adapter.clear();
		if (conversation != null) {
			adapter.addAll(conversation.getAllMessages());
			conversation.markAllMessagesAsRead();
		}
		if (adapter.getCount() > 0) {
			listView.setSelection(adapter.getCount() - 1);
		}
	}

	/**
	 * 下拉加载更早的消息
	 */
	private void loadOlder() {
		List<EMMessage> shown = conversation.getAllMessages();
		// Pages back from the oldest message held in memory; the messages loaded join the
		// conversation, so the refresh below includes them.
		List<EMMessage> older = conversation.loadMoreMsgFromDB(shown.isEmpty() ? "" : shown.get(0).getMsgId(), PAGE_SIZE);
		if (older.isEmpty()) {
			ToastUtil.showShort(this, getString(R.string.no_more_messages));
		} else {
			refresh();
			// Keeps the reader's place: with 20 older messages loaded, selecting index 19 leaves
			// the message that was first at index 20, just below the top.
			listView.setSelection(older.size() - 1);
		}
		// Stops the spinner in both branches.
		swipeLayout.setRefreshing(false);
	}

	/**
	 * 发送文字消息
	 */
	public void send(View view) {
		String text = input.getText().toString().trim();
		if (TextUtils.isEmpty(text)) {
			return;
		}
		// The message is built as a single-chat message, so for a group its chat type must be
		// switched before sending.
		EMMessage message = EMMessage.createTxtSendMessage(text, userId);
		if (chatType == 2) {
			message.setChatType(EMMessage.ChatType.GroupChat);
		}
		EMClient.getInstance().chatManager().sendMessage(message);
		input.setText("");
		// Redraws from the conversation so the sent text appears at once.
		refresh();
	}

	@Override
	public void onMessageReceived(List<EMMessage> messages) {
		for (EMMessage message : messages) {
			// A group conversation is matched by the message's recipient, the group id; a single
			// chat is matched by its sender.
			String id = chatType == 2 ? message.getTo() : message.getFrom();
			if (userId != null && userId.equals(id)) {
				// Views may only be changed on the UI thread. One refresh covers the whole batch,
				// so the loop stops at the first match.
				runOnUiThread(this::refresh);
				return;
			}
		}
	}

	/**
	 * 群成员详情
	 */
	public void groupMembers(View view) {
		startActivity(new Intent(this, GroupDetailActivity.class));
	}

	public void back(View view) {
		finish();
	}
}
