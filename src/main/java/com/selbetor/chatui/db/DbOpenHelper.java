/*
 * Creates and opens the per-user SQLite file with five tables, whose table and column names come
 * from constants in the DAO classes, so renaming a DAO constant changes the schema here. Only one
 * helper exists per process: the first getInstance call sets the file name, and later calls return
 * that same helper whatever name they pass. SQLiteOpenHelper calls onCreate only for a new file
 * and onUpgrade only when DATABASE_VERSION rises. Changing a CREATE statement alone therefore
 * leaves existing files as they were.
 */
package com.selbetor.chatui.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 当前用户的本地数据库：通知消息、群成员、群成员头像、订单和联系人。
 * 文件名取第一次使用时的用户名。
 */
public class DbOpenHelper extends SQLiteOpenHelper {
    /**
     * Recorded in the file; raising it makes SQLiteOpenHelper call onUpgrade on existing files the
     * next time they open.
     */
    private static final int DATABASE_VERSION = 1;
    private static DbOpenHelper instance;

    /**
     * Notice rows use an AUTOINCREMENT integer key, so SQLite hands out ids that are not reused
     * after deletion; times and statuses are stored as INTEGER.
     */
    private static final String NOTIFICATION_TABLE_CREATE = "CREATE TABLE "
            + AppNotificationMessageDao.TABLE_NAME + " ("
            + AppNotificationMessageDao.COLUMN_NAME_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + AppNotificationMessageDao.COLUMN_NAME_SUBJECT + " TEXT, "
            + AppNotificationMessageDao.COLUMN_NAME_MESSAGE + " TEXT, "
            + AppNotificationMessageDao.COLUMN_NAME_TIME + " INTEGER, "
            + AppNotificationMessageDao.COLUMN_NAME_TESTTIME + " INTEGER, "
            + AppNotificationMessageDao.COLUMN_NAME_STATUS + " INTEGER, "
            + AppNotificationMessageDao.COLUMN_NAME_MSG_ID + " TEXT, "
            + AppNotificationMessageDao.COLUMN_NAME_ASK_STATUS + " INTEGER, "
            + AppNotificationMessageDao.COLUMN_NAME_DOCTOR_IDCARDNO + " TEXT, "
            + AppNotificationMessageDao.COLUMN_NAME_REGISTER_IDCARDNO + " TEXT, "
            + AppNotificationMessageDao.COLUMN_NAME_PATIENT_IDCARDNO + " TEXT, "
            + AppNotificationMessageDao.COLUMN_NAME_MSG_EASEMOB_STRING + " TEXT, "
            + AppNotificationMessageDao.COLUMN_NAME_MSG_LEVEL + " TEXT, "
            + AppNotificationMessageDao.COLUMN_NAME_MSG_OTHER + " TEXT);";

    /**
     * Keyed by the member's chat id alone, so each member has at most one row, whatever group id
     * that row carries.
     */
    private static final String GROUP_MEMBER_TABLE_CREATE = "CREATE TABLE "
            + DoctorGroupDao.TABLE_NAME + " ("
            + DoctorGroupDao.COLUMN_NAME_EASEID + " TEXT PRIMARY KEY, "
            + DoctorGroupDao.COLUMN_NAME_GROUPID + " TEXT, "
            + DoctorGroupDao.COLUMN_NAME_TYPE + " INTEGER, "
            + DoctorGroupDao.COLUMN_NAME_UPDATA_TIME + " INTEGER, "
            + DoctorGroupDao.COLUMN_NAME_NICK + " TEXT);";

    /**
     * Each chat id has at most one photo, stored as a BLOB with a version and creation time.
     */
    private static final String HEAD_PHOTO_TABLE_CREATE = "CREATE TABLE "
            + DoctorHeadPhotoDao.TABLE_NAME + " ("
            + DoctorHeadPhotoDao.COLUMN_NAME_EASEID + " TEXT PRIMARY KEY, "
            + DoctorHeadPhotoDao.COLUMN_NAME_PHOTO + " BLOB, "
            + DoctorHeadPhotoDao.COLUMN_NAME_VERSION + " INTEGER, "
            + DoctorHeadPhotoDao.COLUMN_NAME_CREATETIME + " INTEGER);";

    /**
     * The key is a plain INTEGER PRIMARY KEY without AUTOINCREMENT, so a row keeps whatever id it
     * is given; price is REAL.
     */
    private static final String ORDER_TABLE_CREATE = "CREATE TABLE "
            + OrderDao.TABLE_NAME + " ("
            + OrderDao.COLUMN_NAME_ID + " INTEGER PRIMARY KEY, "
            + OrderDao.COLUMN_NAME_DOCTOR_ID + " TEXT, "
            + OrderDao.COLUMN_NAME_DOCTORNAME + " TEXT, "
            + OrderDao.COLUMN_NAME_DOCTOR_EASENAME + " TEXT, "
            + OrderDao.COLUMN_NAME_PATIENT_ID + " TEXT, "
            + OrderDao.COLUMN_NAME_REGISTER_USERID + " TEXT, "
            + OrderDao.COLUMN_NAME_PATIENT_EASENAME + " TEXT, "
            + OrderDao.COLUMN_NAME_USERNAME + " TEXT, "
            + OrderDao.COLUMN_NAME_CELLPHONE + " TEXT, "
            + OrderDao.COLUMN_NAME_PRICE + " REAL, "
            + OrderDao.COLUMN_NAME_NOTE + " TEXT, "
            + OrderDao.COLUMN_NAME_ADDRESS + " TEXT, "
            + OrderDao.COLUMN_NAME_STATUS + " INTEGER, "
            + OrderDao.COLUMN_NAME_EVALUATION + " TEXT, "
            + OrderDao.COLUMN_NAME_SATISFY + " INTEGER, "
            + OrderDao.COLUMN_NAME_CREATETIME + " INTEGER, "
            + OrderDao.COLUMN_NAME_BONUS_ID + " INTEGER);";

    /**
     * Keyed by user name, so UserDao's replace acts as an insert-or-update.
     */
    private static final String CONTACT_TABLE_CREATE = "CREATE TABLE "
            + UserDao.TABLE_NAME + " ("
            + UserDao.COLUMN_NAME_ID + " TEXT PRIMARY KEY, "
            + UserDao.COLUMN_NAME_NICK + " TEXT);";

    private DbOpenHelper(Context context, String userName) {
        // Example: the user name doc01 gives the file doc01_selbetor.db in the app's database
        // directory.
        super(context, userName + "_selbetor.db", null, DATABASE_VERSION);
    }

    public static synchronized DbOpenHelper getInstance(Context context, String userName) {
        if (instance == null) {
            // Keeps the application context rather than the caller's, so this long-lived singleton
            // keeps no activity alive.
            instance = new DbOpenHelper(context.getApplicationContext(), userName);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the file is new, creating all five tables together.
        db.execSQL(NOTIFICATION_TABLE_CREATE);
        db.execSQL(GROUP_MEMBER_TABLE_CREATE);
        db.execSQL(HEAD_PHOTO_TABLE_CREATE);
        db.execSQL(ORDER_TABLE_CREATE);
        db.execSQL(CONTACT_TABLE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** 关闭数据库；各DAO持有的helper下次使用时重新打开 */
    public void closeDB() {
        close();
    }
}
