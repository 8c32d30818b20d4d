package com.selbetor.easeui;

import android.app.NotificationManager;
import android.content.Context;

import com.selbetor.chatui.AppDoctorApplication;

/**
 * Entry point of the app's chat UI kit.
 */
public class EaseUI {
    private static final EaseUI instance = new EaseUI();
    private final EaseNotifier notifier = new EaseNotifier();

    public static EaseUI getInstance() {
        return instance;
    }

    public EaseNotifier getNotifier() {
        return notifier;
    }

    /** The app's status-bar notifications. */
    public static class EaseNotifier {
        /** Clears every notification the app has posted. */
        public void reset() {
            NotificationManager manager = (NotificationManager) AppDoctorApplication.getInstance()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) manager.cancelAll();
        }
    }
}
