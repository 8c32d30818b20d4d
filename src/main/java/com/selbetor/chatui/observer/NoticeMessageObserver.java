/*
 * One Observable for the whole process; notifyMessage sets the changed flag first because
 * Observable skips notifying while that flag is clear.
 */
package com.selbetor.chatui.observer;

import java.util.Observable;

/**
 * 新通知、新订单到达时通知各个界面刷新
 */
public class NoticeMessageObserver extends Observable {
    private static final NoticeMessageObserver instance = new NoticeMessageObserver();

    private NoticeMessageObserver() {
    }

    public static NoticeMessageObserver getInstance() {
        return instance;
    }

    public void notifyMessage(Object message) {
        setChanged();
        notifyObservers(message);
    }
}
