/*
 * Holds the process-wide login session: the current doctor, the auth token and the last location,
 * reached through the static instance. Other code can reach it only after onCreate has run.
 * onCreate also registers the notice receiver, so server pushes are handled from app start. logout
 * clears the doctor, token and nick, but getUserName still reads the name kept in preferences.
 */
package com.selbetor.chatui;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.baidu.location.BDLocation;
import com.selbetor.chatui.receiver.NoticeMessageReceiver;
import com.selbetor.chatui.utils.HXPreferenceUtils;
import com.selbetor.chatui.utils.UIHelper;
import com.selbetor.model.domain.model.AuthToken;
import com.selbetor.model.domain.model.Doctor;

public class AppDoctorApplication extends Application {
    /**
     * Set in onCreate, so getInstance returns null before the application has been created.
     */
    private static AppDoctorApplication instance;
    /** 当前登录医生的昵称 */
    public static String currentUserNick = "";

    /**
     * These fields are volatile, so a value set on one thread is seen by the others without
     * locking.
     */
    private volatile Doctor doctor;
    private volatile AuthToken token;
    private volatile BDLocation location;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        NoticeMessageReceiver.register();
    }

    public static AppDoctorApplication getInstance() {
        return instance;
    }

    public Doctor getDoctor() {
        return doctor;
    }

    public void setDoctor(Doctor doctor) {
        this.doctor = doctor;
    }

    public AuthToken getToken() {
        return token;
    }

    public void setToken(AuthToken token) {
        this.token = token;
    }

    /** 登录的用户名 */
    public String getUserName() {
        return HXPreferenceUtils.getInstance().getUserName();
    }

    /** 退出登录：清除当前医生和授权 */
    public void logout() {
        doctor = null;
        token = null;
        currentUserNick = "";
    }

    /** 请求定位：本机没有定位服务，定位结果不带省市区，界面使用各自的默认地址 */
    public void requestLocation() {
        location = new BDLocation();
    }

    /** 最近一次定位结果，还没有请求过定位时为null */
    public BDLocation getLocation() {
        return location;
    }

    /** 登录成功后把客户端信息（应用版本、设备）上传到服务器 */
    public void logInfo(final String info) {
        // The upload runs on its own thread, so the caller does not wait for the network.
        new Thread(() -> UIHelper.logClientInfo(info)).start();
    }

    public PackageInfo getAppInfo() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public String getDeviceInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE;
    }
}
