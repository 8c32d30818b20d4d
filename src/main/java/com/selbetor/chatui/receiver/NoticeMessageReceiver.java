/*
 * Registers a single listener with the chat SDK and handles only messages from the admin sender. A
 * message may carry either attribute or both, and each one found is parsed and stored. Whatever is
 * stored is then published through NoticeMessageObserver so open screens can refresh.
 */
package com.selbetor.chatui.receiver;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.selbetor.chatui.db.AppNotificationMessageDao;
import com.selbetor.chatui.db.OrderDao;
import com.selbetor.chatui.observer.NoticeMessageObserver;
import com.selbetor.model.domain.enumutil.NotificationMesageStatus;
import com.selbetor.model.domain.enumutil.NotifyDoctorAskStatus;
import com.selbetor.model.domain.model.AppNotificationMessage;
import com.selbetor.model.domain.model.Order;
import com.selbetor.model.util.NetWorkService;

import java.util.List;

/**
 * 接收服务器经聊天通道（发送者 admin）推送的通知和订单：消息的字符串属性 "notice" 为
 * AppNotificationMessage 的JSON，"order" 为 Order 的JSON。通知存入 AppNotificationMessageDao，
 * 订单存入或更新到 OrderDao，然后通过 NoticeMessageObserver 通知各界面刷新。
 */
public class NoticeMessageReceiver implements EMMessageListener {
	public static final String ADMIN = "admin";
	public static final String ATTR_NOTICE = "notice";
	public static final String ATTR_ORDER = "order";
	private static final NoticeMessageReceiver instance = new NoticeMessageReceiver();

	/** 应用启动时登记；同一进程里再次登记时只保留一份 */
	public static void register() {
		EMClient.getInstance().chatManager().removeMessageListener(instance);
		EMClient.getInstance().chatManager().addMessageListener(instance);
	}

	@Override
	public void onMessageReceived(List<EMMessage> messages) {
		for (EMMessage message : messages) {
			// All other chat traffic is ignored here; ChatActivity registers its own listener for
			// it.
			if (!ADMIN.equals(message.getFrom())) {
				continue;
			}
			// A bad JSON body or a DAO failure is printed and skipped, so the rest of the batch is
			// still handled. A notice saved before an order fails stays saved.
			try {
				String notice = message.getStringAttribute(ATTR_NOTICE, null);
				if (notice != null) {
					saveNotice(NetWorkService.gson().fromJson(notice, AppNotificationMessage.class), message);
				}
				String order = message.getStringAttribute(ATTR_ORDER, null);
				if (order != null) {
					saveOrder(NetWorkService.gson().fromJson(order, Order.class));
				}
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
	}

	private void saveNotice(AppNotificationMessage notice, EMMessage message) {
		// Fills what the JSON left out: the carrying message's id and send time, an unread status
		// and a not-asked state.
		if (notice.getMsgId() == null) {
			notice.setMsgId(message.getMsgId());
		}
		if (notice.getTime() == 0) {
			notice.setTime(message.getMsgTime());
		}
		if (notice.getStatus() == null) {
			notice.setStatus(NotificationMesageStatus.UNREAD);
		}
		if (notice.getAskStatus() == null) {
			notice.setAskStatus(NotifyDoctorAskStatus.UNASK);
		}
		Integer id = AppNotificationMessageDao.getIntance().saveMessage(notice);
		// Only a real row id is published; null or -1 is treated as not saved, so observers are
		// not called.
		if (id != null && id != -1) {
			notice.setId(id);
			NoticeMessageObserver.getInstance().notifyMessage(notice);
		}
	}

	private void saveOrder(Order order) {
		OrderDao dao = OrderDao.getIntance();
		// An order already stored under the same id is updated; otherwise it is inserted.
		if (dao.findById(order.getId())) {
			dao.updateOrder(order);
		} else {
			dao.saveOrder(order);
		}
		// Published in both cases, so screens refresh for new and changed orders alike.
		NoticeMessageObserver.getInstance().notifyMessage(order);
	}
}
