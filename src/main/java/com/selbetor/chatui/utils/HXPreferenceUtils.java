/*
 * Reads and writes app settings and saved login details in one private SharedPreferences file
 * through a single shared instance. Each getter supplies its own default when nothing is stored.
 * Each setter saves with apply, so later reads see the value at once while the disk write finishes
 * in the background. CacheManager reads the last cache-clean time from here.
 */
package com.selbetor.chatui.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.selbetor.chatui.AppDoctorApplication;

/**
 * 本地保存的设置和登录信息
 */
public class HXPreferenceUtils {
    /**
     * The file name and key strings below are what is stored on the device; changing one makes
     * previously saved values unreachable.
     */
    private static final String PREFS_NAME = "selbetor_prefs";
    private static final String SERVER_HOST = "server_host";
    private static final String PASSWORD_REMEMBERED = "password_remembered";
    private static final String LOGIN_TYPE = "login_by_idcard";
    private static final String USER_IDCARDNO = "user_idcardno";
    private static final String USER_NAME = "user_name";
    private static final String PASSWORD = "password";
    /**
     * Holds a time in milliseconds, which CacheManager compares with System.currentTimeMillis.
     */
    private static final String OLD_DATE = "cache_date";
    private static final String DOCTOR_EASE_ID = "doctor_ease_id";
    private static final String CHAT_GROUP_ID = "chat_group_id";
    private static final String ASK_DOCTOR_FEE = "ask_doctor_fee";
    private static final String SETTING_UPDATE = "setting_update";

    /**
     * Created eagerly with the class, so getInstance needs no locking.
     */
    private static final HXPreferenceUtils instance = new HXPreferenceUtils();

    private HXPreferenceUtils() {
    }

    public static HXPreferenceUtils getInstance() {
        return instance;
    }

    /**
     * Looked up from the application object on every call, so this class holds no Context of its
     * own.
     */
    private SharedPreferences prefs() {
        return AppDoctorApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Shared by the string setters; a null value removes the key, so the matching getter then
     * returns its default.
     */
    private void put(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public String getServerHost() {
        return prefs().getString(SERVER_HOST, "http://127.0.0.1:8080");
    }

    public void setServerHost(String host) {
        put(SERVER_HOST, host);
    }

    public boolean isPasswordRemembered() {
        return prefs().getBoolean(PASSWORD_REMEMBERED, false);
    }

    public void setPasswordRemembered(boolean remembered) {
        prefs().edit().putBoolean(PASSWORD_REMEMBERED, remembered).apply();
    }

    /** true: 用身份证号登录；false: 用用户名登录 */
    public boolean getSettingLoginType() {
        return prefs().getBoolean(LOGIN_TYPE, false);
    }

    public void setSettingLoginType(boolean byIdCard) {
        prefs().edit().putBoolean(LOGIN_TYPE, byIdCard).apply();
    }

    public String getUserIdCardNo() {
        return prefs().getString(USER_IDCARDNO, null);
    }

    public void setUserIdCardNo(String idCardNo) {
        put(USER_IDCARDNO, idCardNo);
    }

    public String getUserName() {
        return prefs().getString(USER_NAME, null);
    }

    public void setUserName(String userName) {
        put(USER_NAME, userName);
    }

    public String getPassword() {
        return prefs().getString(PASSWORD, null);
    }

    public void setPassword(String password) {
        put(PASSWORD, password);
    }

    /** 上次清理缓存的时间 */
    public long getOldDate() {
        // Returns 0 when never set, which makes CacheManager.isCacheDataFailure report the cache
        // as expired.
        return prefs().getLong(OLD_DATE, 0);
    }

    public void setOldDate(long time) {
        prefs().edit().putLong(OLD_DATE, time).apply();
    }

    public String getDoctorEaseId() {
        return prefs().getString(DOCTOR_EASE_ID, null);
    }

    public void setDoctorEaseId(String easeId) {
        put(DOCTOR_EASE_ID, easeId);
    }

    /** 医生群聊的群组ID */
    public String getChatGroupID() {
        // Falls back to a fixed group id when none is stored.
        return prefs().getString(CHAT_GROUP_ID, "g_doctors");
    }

    public String getAskDoctorFee() {
        // Kept as text, and "0" when nothing has been stored.
        return prefs().getString(ASK_DOCTOR_FEE, "0");
    }

    public void setAskDoctorFee(String fee) {
        put(ASK_DOCTOR_FEE, fee);
    }

    /** 启动时是否检查新版本 */
    public boolean getSettingUpdate() {
        // Defaults to true, so update checking stays on until turned off.
        return prefs().getBoolean(SETTING_UPDATE, true);
    }
}
