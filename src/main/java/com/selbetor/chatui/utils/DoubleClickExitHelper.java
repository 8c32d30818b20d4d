/*
 * Turns the back key into a two-press exit: the first press shows a hint toast, and a second press
 * within EXIT_INTERVAL ms closes every activity through AppManager.
 */
package com.selbetor.chatui.utils;

import android.app.Activity;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.widget.Toast;

import com.selbetor.chatui.AppManager;

/**
 * 双击返回键退出程序
 */
public class DoubleClickExitHelper {
    private static final long EXIT_INTERVAL = 2000;
    private final Activity activity;
    /**
     * 0 until the first press, so a first press never exits.
     */
    private long lastBackTime;
    private Toast toast;

    public DoubleClickExitHelper(Activity activity) {
        this.activity = activity;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) return false;
        long now = SystemClock.uptimeMillis();
        // Example: presses at 5000 and 6500 ms are 1500 ms apart, under 2000, so the app exits; a
        // second press at 7500 would instead start a new window.
        if (lastBackTime != 0 && now - lastBackTime < EXIT_INTERVAL) {
            if (toast != null) toast.cancel();
            AppManager.getAppManager().finishAllActivity();
            activity.finish();
        } else {
            lastBackTime = now;
            toast = Toast.makeText(activity, "再按一次退出程序", Toast.LENGTH_SHORT);
            toast.show();
        }
        // The back key is always consumed; other keys return false so the activity handles them.
        return true;
    }
}
