/*
 * Small helpers for network state, the current login token, dp-to-pixel conversion and time of day
 * as a decimal hour.
 */
package com.selbetor.chatui.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.selbetor.chatui.AppDoctorApplication;
import com.selbetor.model.domain.model.AuthToken;

import java.util.Calendar;
import java.util.Date;

public class CommonUtils {

    public static boolean isNetWorkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service and no active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** 当前的授权，登录时取得；没有登录或授权已清除（需要重新登录）时为null */
    public static AuthToken refreshToken() {
        return AppDoctorApplication.getInstance().getToken();
    }

    public static int dpToPixel(float dp) {
        float density = AppDoctorApplication.getInstance().getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5
        // + 0.5 = 5, while 10 dp gives 15.5, which truncates to 15.
        return (int) (dp * density + 0.5f);
    }

    /** 一天中的时刻，以小时计，用作24小时图表的横坐标 */
    public static double hourOfDay(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Seconds are ignored; 14:30 gives 14 + 30/60 = 14.5.
        return c.get(Calendar.HOUR_OF_DAY) + c.get(Calendar.MINUTE) / 60.0;
    }
}
