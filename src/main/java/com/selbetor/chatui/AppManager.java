/*
 * Keeps every registered activity in creation order, so the whole screen stack can be finished at
 * once, for example on sign-out or when the login has expired.
 */
package com.selbetor.chatui;

import android.app.Activity;

import java.util.Stack;

/**
 * 应用程序Activity管理类：用于Activity管理和应用程序退出
 */
public class AppManager {
    private static final AppManager instance = new AppManager();
    private final Stack<Activity> activityStack = new Stack<>();

    private AppManager() {
    }

    public static AppManager getAppManager() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    /** 界面销毁时移出 */
    public void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    public void finishAllActivity() {
        for (Activity activity : activityStack) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // The stack is cleared after the loop rather than during it, because changing a Stack
        // while iterating over it throws; removeActivity calls made later from onDestroy then find
        // nothing to remove.
        activityStack.clear();
    }
}
