package com.selbetor.chatui;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.hyphenate.chat.EMClient;
import com.selbetor.chatui.activity.MainActivity;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** Jobs' tests that start from a signed-in doctor's home, with a finger's drag. */
public abstract class DoctorSession extends JobTestBase {
    /** Signed in through the login screen; the home screen it opened, once the chat stand-in has handed over the waiting notices and orders. */
    public static MainActivity home(String user) throws Exception {
        MainActivity home = signIn(user, "123456");
        EMClient.getInstance().awaitCallbacks();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return home;
    }

    /** A finger drawn down the middle of the view, from one height to another. */
    public static void drag(View v, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        for (int i = 1; i <= 10; i++)
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * i / 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, toY, 0));
    }
}
