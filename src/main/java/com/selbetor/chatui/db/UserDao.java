/*
 * Stores chat contacts, each a user name and a nick, through the shared DbOpenHelper.
 */
package com.selbetor.chatui.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.selbetor.chatui.AppDoctorApplication;
import com.selbetor.chatui.utils.HXPreferenceUtils;
import com.selbetor.easeui.domain.EaseUser;

/**
 * 聊天联系人
 */
public class UserDao {
    public static final String TABLE_NAME = "contacts";
    public static final String COLUMN_NAME_ID = "username";
    public static final String COLUMN_NAME_NICK = "nick";

    private static UserDao intance;
    private final DbOpenHelper dbHelper;

    private UserDao() {
        // The helper is bound once, when the DAO is first created, with the user name saved in
        // preferences at that moment.
        dbHelper = DbOpenHelper.getInstance(AppDoctorApplication.getInstance(),
                HXPreferenceUtils.getInstance().getUserName());
    }

    public static synchronized UserDao getIntance() {
        if (intance == null) {
            intance = new UserDao();
        }
        return intance;
    }

    /** 保存联系人，已有的按用户名更新昵称 */
    public void saveContact(EaseUser user) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME_ID, user.getUsername());
        values.put(COLUMN_NAME_NICK, user.getNickname());
        // replace removes any row with the same user-name key and inserts the new one, so saving a
        // contact twice leaves one row with the latest nick.
        db.replace(TABLE_NAME, null, values);
    }
}
