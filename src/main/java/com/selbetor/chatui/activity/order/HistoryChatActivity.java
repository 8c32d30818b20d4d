/*
 * Shows the chat history with a patient, limited to the time span of one order. initView takes the
 * order from the intent, uses its creation and update times as bounds, and opens the chat SDK
 * conversation with the patient's username, creating it if absent. It marks the conversation read,
 * fills the adapter and scrolls to the last row. Pull-to-refresh loads older messages from the
 * local database, pagesize at a time, and keeps only those strictly inside the bounds;
 * haveMoreData stops further paging.
 */
package com.selbetor.chatui.activity.order;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.selbetor.chatui.R;
import com.selbetor.chatui.activity.BaseActivity;
import com.selbetor.chatui.utils.ToastUtil;
import com.selbetor.easeui.adapter.HistoryMessageAdapter;
import com.selbetor.easeui.utils.EaseCommonUtils;
import com.selbetor.model.domain.model.Order;

import java.util.ArrayList;
import java.util.List;

public class HistoryChatActivity extends BaseActivity{
	private Order order;
	private String toChatUsername;
	private int chatType;
	/**
	 * Epoch milliseconds taken from the order's creation and update times.
	 */
	private long starTime, endTime;
	private EMConversation conversation;
	private TextView titleName;
	private ListView listView;
	private HistoryMessageAdapter adapter;
	private SwipeRefreshLayout swipeRefreshLayout;
	protected Handler handler = new Handler();
	/**
	 * Becomes false once a database page comes back empty or shorter than pagesize, after which
	 * refresh only shows a "no more messages" toast.
	 */
	protected boolean haveMoreData = true;
	protected int pagesize = 20;
	protected boolean isloading;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_chat_history);
        initView();
    }

	protected void initView() {
		titleName = (TextView) findViewById(R.id.title_name);
		listView = (ListView) findViewById(R.id.history_chat_list);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.history_chat_swipe_layout);
		// 1 为单聊
		chatType = getIntent().getIntExtra("chatType", 1);
		order = (Order) getIntent().getSerializableExtra("order");
		if (order==null){
			// Without an order, no conversation, adapter or refresh listener is set up.
			return;
		}
		starTime = order.getCreationTime().getTime();
		endTime = order.getUpdateTime().getTime();
		toChatUsername = order.getPatientEasename();

		// 获取与此用户/群组的会话
		// 第三个参数是指如果没有此会话，是否创建
		conversation = EMClient.getInstance().chatManager()
				.getConversation(toChatUsername, EaseCommonUtils.getConversationType(chatType), true);
		conversation.markAllMessagesAsRead();
		if (chatType == 1) {
			titleName.setText("病人--" + order.getUserName());
		}
		adapter = new HistoryMessageAdapter(this, toChatUsername ,order,listView);
		// 显示消息
		listView.setAdapter(adapter);
		adapter.refresh();
		// After the first refresh the last row is selected, so the newest messages are on screen.
		int count = listView.getCount();
		if (count > 0) {
			listView.setSelection(count - 1);
		}

		setRefreshLayoutListener();
	}

	/**
	 * 设置下拉刷新监听
	 */
	protected void setRefreshLayoutListener() {
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// The load runs on the main thread 600 ms after the pull, through the same
				// handler.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						loadMoreLocalMessage();
					}
				}, 600);
			}
		});
	}

	/**
	 * 加载更多消息（只保留订单时间段内的消息）
	 */
	private void loadMoreLocalMessage() {
		// Loading happens only when the list is scrolled to its first row; otherwise the else
		// branch shows a toast and the spinner is stopped.
		if (listView.getFirstVisiblePosition() == 0 && !isloading && haveMoreData) {
			List<EMMessage> messages = new ArrayList<EMMessage>();
			try {
				// 获取数据库中最顶部消息的id
				String msgid = conversation.getAllMessages().size() == 0 ? "" : conversation.getAllMessages().get(0).getMsgId();
				//获取更多聊天记录
				messages = conversation.loadMoreMsgFromDB(msgid, pagesize);
			}catch (Exception e1) {
				// On a failed load the spinner stops and the paging flags are left as they were,
				// so a later pull can retry.
				swipeRefreshLayout.setRefreshing(false);
				return;
			}
			if (!messages.isEmpty()) {
				List<EMMessage> messagesBetweenTime = new ArrayList<EMMessage>();
				for (EMMessage message:messages){
					// Both bounds are exclusive: with starTime 1000 and endTime 5000, a message at
					// 1000 is dropped and one at 4999 is kept.
					if (message.getMsgTime()> starTime && message.getMsgTime()< endTime){
						messagesBetweenTime.add(message);
					}
				}
				if (messagesBetweenTime.size()>0){
					// If 20 messages load and 5 fall inside the order's time span, the adapter is
					// refreshed and moved to index 4.
					adapter.refreshSeekTo(messagesBetweenTime.size()-1);
				}
				// Paging ends only when the database holds no older messages.
				if (messages.size() < pagesize) {
					haveMoreData = false;
				}
			}else {
				haveMoreData = false;
			}
			isloading = false;
		}else {
			ToastUtil.showShort(HistoryChatActivity.this, getResources().getString(R.string.no_more_messages));
		}
		//数据全部显示完：恢复下拉刷新状态(小图标)
		swipeRefreshLayout.setRefreshing(false);
	}

	public void back(View view) {
		finish();
	}
}
