/*
 * Creates and owns the per-user SQLite file that holds the chat_history table EMMessageDao reads
 * and writes. getInstance hands out a single static instance. The file name comes from the
 * userName passed when that instance is first created, and later calls return the same helper
 * until closeDB clears it. The schema is version 5 and onUpgrade is empty, so a file created by an
 * older version keeps its old table.
 */
package com.selbetor.chatui.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class EaseMobDbOpenHelper extends SQLiteOpenHelper {
	
    /**
     * Raising this only triggers onUpgrade, which does nothing, so schema changes do not reach
     * existing databases.
     */
    private static final int DATABASE_VERSION = 5;
    private static EaseMobDbOpenHelper instance;
    
    /**
     * The column names come from EMMessageDao's constants. The autoincrement _id supplies the row
     * keys that saveMessage returns.
     */
    private static final String CHAT_HISTORY_TABLE_CREATE = 
            "CREATE TABLE " + EMMessageDao.TABLE_NAME + " ("
            + EMMessageDao.COLUMN_NAME_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + EMMessageDao.COLUMN_NAME_MSG_ID + " TEXT, "
            + EMMessageDao.COLUMN_NAME_MSG_TIME + " INTEGER, "
            + EMMessageDao.COLUMN_NAME_MSG_DIR + " INTEGER, "
            + EMMessageDao.COLUMN_NAME_ISACKED + " INTEGER, "
            + EMMessageDao.COLUMN_NAME_ISDELIVERED + " INTEGER, "
            + EMMessageDao.COLUMN_NAME_STATUS + " INTEGER, "
            + EMMessageDao.COLUMN_NAME_PARTICIPANT + " TEXT, "
            + EMMessageDao.COLUMN_NAME_MSG_BODY + " TEXT, "
            + EMMessageDao.COLUMN_NAME_GROUP_NAME + " TEXT, "
            + EMMessageDao.COLUMN_NAME_ORDER_ID + " TEXT);";

    
    EaseMobDbOpenHelper(Context context, String dbfile) {
        super(context, getUserDatabaseName(dbfile), null, DATABASE_VERSION);
    }

    
    /**
     * Holds the application context so the singleton keeps no Activity alive. userName is used
     * only when no instance exists yet, such as on first use or after closeDB.
     */
    public static EaseMobDbOpenHelper getInstance(Context context, String userName) {
    	if (instance == null) {
    		instance = new EaseMobDbOpenHelper(context.getApplicationContext(), userName);
    	}
        return instance;
    }

    private static String getUserDatabaseName(String userName) {
        // For userName "u1" this yields "u1_emmsg_history.db", and a null name gives
        // "null_emmsg_history.db".
        return new StringBuilder().append(userName).append("_emmsg_history.db").toString();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file is first created.
        db.execSQL(CHAT_HISTORY_TABLE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Closes the static instance's database and drops the reference, so the next getInstance call
     * opens a file for whatever user is then passed. Exceptions are printed and ignored.
     */
    public void closeDB() {
        if (instance != null) {
            try {
                SQLiteDatabase db = instance.getWritableDatabase();
                db.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            instance = null;
        }
    }
    
    /** 
     * 查询方法 
     */  
    public Cursor getData(String sql){  
        // The SQL runs as given with no bound arguments, and the caller must close the returned
        // cursor.
        SQLiteDatabase db = this.getReadableDatabase();  
        Cursor c=db.rawQuery(sql, null);  
        return c;  
    }  
    
    
}
