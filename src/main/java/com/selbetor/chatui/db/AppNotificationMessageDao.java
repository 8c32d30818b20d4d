/*
 * Stores, updates, deletes and lists notification messages in one SQLite table, converting each
 * AppNotificationMessage to and from a row column by column. One shared instance is built on first
 * use from the application object and the user name stored at that moment, and every method goes
 * through its DbOpenHelper. Saving first looks the message up by its message id so that a repeated
 * id is not inserted twice, while updates and deletes address rows by the numeric id column. Every
 * list method reads the whole table, builds each row into an object, filters in Java by subject
 * and by read or ask status, and sorts the result.
 */
package com.selbetor.chatui.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selbetor.chatui.AppDoctorApplication;
import com.selbetor.chatui.utils.HXPreferenceUtils;
import com.selbetor.model.domain.enumutil.NotificationMesageStatus;
import com.selbetor.model.domain.enumutil.NotifyDoctorAskStatus;
import com.selbetor.model.domain.model.AppNotificationMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 通知信息
 *
 */
public class AppNotificationMessageDao {
	/**
	 * These names serve both as ContentValues keys on write and as getColumnIndex lookups on read,
	 * so each must equal a column the table really has, or the read side cannot find it.
	 */
	public static final String TABLE_NAME = "app_notification_msgs";
	public static final String COLUMN_NAME_ID = "id";
	public static final String COLUMN_NAME_SUBJECT = "subject";
	public static final String COLUMN_NAME_MESSAGE = "message";
	public static final String COLUMN_NAME_TIME = "time";
	public static final String COLUMN_NAME_TESTTIME = "test_time";
	/**
	 * Status and ask status are stored as enum ordinals, not names, so reordering the constants of
	 * NotificationMesageStatus or NotifyDoctorAskStatus changes what rows already on disk mean.
	 */
	public static final String COLUMN_NAME_STATUS = "status";
	/**
	 * Message id that saveMessage and getMsgById use to recognise a message already stored; the id
	 * column is the separate numeric key used by update and delete.
	 */
	public static final String COLUMN_NAME_MSG_ID = "messageID";
	public static final String COLUMN_NAME_ASK_STATUS = "ask_status";
	public static final String COLUMN_NAME_DOCTOR_IDCARDNO = "doctor_idcardno";
	public static final String COLUMN_NAME_REGISTER_IDCARDNO = "register_idcardno";
	public static final String COLUMN_NAME_PATIENT_IDCARDNO = "patient_idcardno";
	public static final String COLUMN_NAME_MSG_EASEMOB_STRING = "easemob_string";
	public static final String COLUMN_NAME_MSG_LEVEL = "msg_level";
	public static final String COLUMN_NAME_MSG_OTHER = "msg_other";

	/**
	 * The one shared instance, created lazily by getIntance and kept from then on.
	 */
	private static AppNotificationMessageDao intance;

	/**
	 * Helper obtained once for the user name given at construction; all reads and writes go
	 * through it.
	 */
	private DbOpenHelper dbHelper;

	/**
	 * Private, so instances come only from getIntance.
	 */
	private AppNotificationMessageDao(Context context, String userName) {
		dbHelper = DbOpenHelper.getInstance(context, userName);
	}

	/**
	 * Creates the instance on the first call with the application object and the user name read
	 * from HXPreferenceUtils at that moment; later calls reuse it, so a user name that changes
	 * afterwards does not switch the helper.
	 */
	public static AppNotificationMessageDao getIntance() {
		if (intance == null) {
			intance = new AppNotificationMessageDao(
					AppDoctorApplication.getInstance(), HXPreferenceUtils
							.getInstance().getUserName());
		}
		return intance;
	}

	/**
	 * 保存一条数据 判断messageID存不存在，存在，则不要存
	 * 
	 * @param message
	 */
	public synchronized Integer saveMessage(AppNotificationMessage message) {
		// Refuses a message whose message id is already stored and returns -1. Since getMsgById
		// returns null for a null id, a message with no id is never treated as a duplicate. The
		// method is synchronized, so two saveMessage calls on the shared instance cannot both pass
		// this check before either inserts.
		if (getMsgById(message.getMsgId()) != null) {
			return -1;
		}
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values;
		// If the helper returns a database that is not open, nothing is written and -1 is
		// returned.
		if (db.isOpen()) {
			values = new ContentValues();
			values.put(COLUMN_NAME_MESSAGE, message.getMessage());
			values.put(COLUMN_NAME_SUBJECT, message.getSubject());
			values.put(COLUMN_NAME_MSG_ID, message.getMsgId());
			values.put(COLUMN_NAME_TIME, message.getTime());
			values.put(COLUMN_NAME_TESTTIME, message.getTestTime());
			// Ask status and status go in as ordinals, which the read methods turn back into
			// constants, so both must be set on the message before it is saved.
			values.put(COLUMN_NAME_ASK_STATUS, message.getAskStatus().ordinal());
			values.put(COLUMN_NAME_STATUS, message.getStatus().ordinal());
			values.put(COLUMN_NAME_DOCTOR_IDCARDNO, message.getMsgDoctorIdCardNo());
			values.put(COLUMN_NAME_REGISTER_IDCARDNO, message.getMsgRegisterIdCardNo());
			values.put(COLUMN_NAME_PATIENT_IDCARDNO, message.getMsgPatientIdCardNo());
			values.put(COLUMN_NAME_MSG_EASEMOB_STRING, message.getMsgEaseMobString());
			values.put(COLUMN_NAME_MSG_LEVEL, message.getMsgLevel());
			values.put(COLUMN_NAME_MSG_OTHER, message.getMsgOther());
			// The return value of insert is not used; the key reported to the caller comes from
			// the query below.
			db.insert(TABLE_NAME, null, values);
			// last_insert_rowid() is evaluated once per row of the table and gives the same value
			// on each, the rowid of the latest insert on this connection, so reading the first row
			// is enough. Example: if the table holds rowids 1, 2 and 3 after inserting the third,
			// the cursor has three rows, each holding 3, and 3 is returned.
			Cursor cur=db.rawQuery("select last_insert_rowid() from app_notification_msgs",null);
			int result=-1;
			if(cur.moveToFirst()){
				result=cur.getInt(0);//返回主键id
			}
			// Closed before returning so the cursor is not left open.
			cur.close();
			return result;
		}
		return -1;
	}
	

	/**
	 * 根据消息id更新消息内容
	 * 
	 * @param id
	 * @param values
	 */
	public void updateMessage(int id, ContentValues values) {
		// Changes only the columns present in values, on rows whose id equals the argument, passed
		// as a bound string. An id with no row updates nothing and reports nothing.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			db.update(TABLE_NAME, values, COLUMN_NAME_ID + " = ?",
					new String[] { String.valueOf(id) });
		}
	}

	public void updateMessage(AppNotificationMessage message) {
		// Writes every column except id from the object, so the message must carry the id of an
		// existing row, as those from getMsgById and the list methods do. Unlike saveMessage,
		// nothing here checks whether the message id already belongs to another row.
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME_MESSAGE, message.getMessage());
		values.put(COLUMN_NAME_SUBJECT, message.getSubject());
		values.put(COLUMN_NAME_MSG_ID, message.getMsgId());
		values.put(COLUMN_NAME_TIME, message.getTime());
		values.put(COLUMN_NAME_TESTTIME, message.getTestTime());
		values.put(COLUMN_NAME_STATUS, message.getStatus().ordinal());
		values.put(COLUMN_NAME_ASK_STATUS, message.getAskStatus().ordinal());
		values.put(COLUMN_NAME_DOCTOR_IDCARDNO, message.getMsgDoctorIdCardNo());
		values.put(COLUMN_NAME_REGISTER_IDCARDNO, message.getMsgRegisterIdCardNo());
		values.put(COLUMN_NAME_PATIENT_IDCARDNO, message.getMsgPatientIdCardNo());
		values.put(COLUMN_NAME_MSG_EASEMOB_STRING, message.getMsgEaseMobString());
		values.put(COLUMN_NAME_MSG_LEVEL, message.getMsgLevel());
		values.put(COLUMN_NAME_MSG_OTHER, message.getMsgOther());
		// Delegates to the id-based overload, which handles the case of a database that is not
		// open.
		updateMessage(message.getId(), values);
	}

	/**
	 * 返回所有通知消息列表
	 * 
	 * @return
	 */
	public List<AppNotificationMessage> getMessagesList() {
		// Reads through the readable database; one that is not open yields an empty list.
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		List<AppNotificationMessage> list = new ArrayList<AppNotificationMessage>();
		if (db.isOpen()) {
			// No where clause: every row is loaded and turned into an object.
			Cursor cur = db.rawQuery(
					"select * from " + TABLE_NAME, null);
			while (cur.moveToNext()) {
				AppNotificationMessage item = new AppNotificationMessage();
				// Each column is found by name, so the order of columns in the table does not
				// matter.
				int id = cur.getInt(cur.getColumnIndex(COLUMN_NAME_ID));
				String subject = cur.getString(cur
						.getColumnIndex(COLUMN_NAME_SUBJECT));
				String message = cur.getString(cur
						.getColumnIndex(COLUMN_NAME_MESSAGE));
				long time = cur.getLong(cur.getColumnIndex(COLUMN_NAME_TIME));
				long testTime = cur.getLong(cur
						.getColumnIndex(COLUMN_NAME_TESTTIME));
				int status = cur.getInt(cur.getColumnIndex(COLUMN_NAME_STATUS));
				String msgId = cur.getString(cur
						.getColumnIndex(COLUMN_NAME_MSG_ID));
				int askStatus = cur.getInt(cur
						.getColumnIndex(COLUMN_NAME_ASK_STATUS));
				String doctorIdCardNo = cur.getString(cur
						.getColumnIndex(COLUMN_NAME_DOCTOR_IDCARDNO));
				String registerIdCardNo = cur.getString(cur
						.getColumnIndex(COLUMN_NAME_REGISTER_IDCARDNO));
				String patientIdCardNo = cur.getString(cur
						.getColumnIndex(COLUMN_NAME_PATIENT_IDCARDNO));
				String easeMobString = cur.getString(cur
						.getColumnIndex(COLUMN_NAME_MSG_EASEMOB_STRING));
				// msg_level and msg_other are read back as strings.
				String msgLevel = cur.getString(cur.getColumnIndex(COLUMN_NAME_MSG_LEVEL));
				String msgOther = cur.getString(cur.getColumnIndex(COLUMN_NAME_MSG_OTHER));
				item.setId(id);
				item.setMessage(message);
				item.setMsgId(msgId);
				item.setSubject(subject);
				item.setTime(time);
				item.setTestTime(testTime);
				item.setMsgDoctorIdCardNo(doctorIdCardNo);
				item.setMsgRegisterIdCardNo(registerIdCardNo);
				item.setMsgPatientIdCardNo(patientIdCardNo);
				item.setMsgEaseMobString(easeMobString);
				item.setMsgLevel(msgLevel);
				item.setMsgOther(msgOther);
				// A stored ordinal matching neither constant leaves setAskStatus uncalled, so the
				// item keeps the ask status a new AppNotificationMessage starts with; the status
				// mapping just below behaves the same way.
				if (askStatus == NotifyDoctorAskStatus.ASK.ordinal())
					item.setAskStatus(NotifyDoctorAskStatus.ASK);
				else if (askStatus == NotifyDoctorAskStatus.UNASK.ordinal())
					item.setAskStatus(NotifyDoctorAskStatus.UNASK);
				if (status == NotificationMesageStatus.READ.ordinal())
					item.setStatus(NotificationMesageStatus.READ);
				else if (status == NotificationMesageStatus.UNREAD.ordinal())
					item.setStatus(NotificationMesageStatus.UNREAD);

				// Every built item is kept; this method does no filtering.
				list.add(item);
			}
			cur.close();
		}
		// Order comes from AppNotificationMessage's own comparison, since the query has no order
		// by clause.
		Collections.sort(list);
		return list;

	}

	/**
	 * 返回未读通知消息
	 * 
	 * @return
	 */
	public List<AppNotificationMessage> getUnreadExceptDiagnosisMessagesList() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		List<AppNotificationMessage> list = new ArrayList<AppNotificationMessage>();
		if (db.isOpen()) {
			// Filtering happens in Java after all rows are loaded, so the work grows with the
			// whole table, not with the number of unread messages.
			Cursor cur = db.rawQuery("select * from " + TABLE_NAME, null);
			while (cur.moveToNext()) {
				AppNotificationMessage item = new AppNotificationMessage();
				int id = cur.getInt(cur.getColumnIndex(COLUMN_NAME_ID));
				String subject = cur.getString(cur
						.getColumnIndex(COLUMN_NAME_SUBJECT));
				String message = cur.getString(cur
						.getColumnIndex(COLUMN_NAME_MESSAGE));
				long time = cur.getLong(cur.getColumnIndex(COLUMN_NAME_TIME));
				long testTime = cur.getLong(cur
						.getColumnIndex(COLUMN_NAME_TESTTIME));
				int status = cur.getInt(cur.getColumnIndex(COLUMN_NAME_STATUS));
				String msgId = cur.getString(cur
						.getColumnIndex(COLUMN_NAME_MSG_ID));
				int askStatus = cur.getInt(cur
						.getColumnIndex(COLUMN_NAME_ASK_STATUS));
				String doctorIdCardNo = cur.getString(cur
						.getColumnIndex(COLUMN_NAME_DOCTOR_IDCARDNO));
				String registerIdCardNo = cur.getString(cur
						.getColumnIndex(COLUMN_NAME_REGISTER_IDCARDNO));
				String patientIdCardNo = cur.getString(cur
						.getColumnIndex(COLUMN_NAME_PATIENT_IDCARDNO));
				String easeMobString = cur.getString(cur
						.getColumnIndex(COLUMN_NAME_MSG_EASEMOB_STRING));
				String msgLevel = cur.getString(cur.getColumnIndex(COLUMN_NAME_MSG_LEVEL));
				String msgOther = cur.getString(cur.getColumnIndex(COLUMN_NAME_MSG_OTHER));
				item.setId(id);
				item.setMessage(message);
				item.setMsgId(msgId);
				item.setSubject(subject);
				item.setTime(time);
				item.setTestTime(testTime);
				item.setMsgDoctorIdCardNo(doctorIdCardNo);
				item.setMsgRegisterIdCardNo(registerIdCardNo);
				item.setMsgPatientIdCardNo(patientIdCardNo);
				item.setMsgEaseMobString(easeMobString);
				item.setMsgLevel(msgLevel);
				item.setMsgOther(msgOther);
				if (askStatus == NotifyDoctorAskStatus.ASK.ordinal())
					item.setAskStatus(NotifyDoctorAskStatus.ASK);
				else if (askStatus == NotifyDoctorAskStatus.UNASK.ordinal())
					item.setAskStatus(NotifyDoctorAskStatus.UNASK);
				if (status == NotificationMesageStatus.READ.ordinal())
					item.setStatus(NotificationMesageStatus.READ);
				else if (status == NotificationMesageStatus.UNREAD.ordinal())
					item.setStatus(NotificationMesageStatus.UNREAD);

				// Keeps a row only if its status maps to UNREAD and its subject is not exactly the
				// diagnosis request text; the comparison is case-sensitive. Example: an unread row
				// with subject Ecg__Manual_Diagnosis_Request is left out here and returned by
				// getUnreadDiagnosisMessagesList instead.
				if (item.getStatus() == NotificationMesageStatus.UNREAD && !item.getSubject().equals("Ecg__Manual_Diagnosis_Request"))
					list.add(item);

			}
			cur.close();
		}
		// Sorted after filtering, so only kept items are ordered.
		Collections.sort(list);
		return list;
	}

	/**
	 * 返回需要诊断的通知消息，未读状态
	 * 
	 * @return
	 */
	public List<AppNotificationMessage> getUnreadDiagnosisMessagesList() {
		// Same full-table load as getMessagesList, differing only in the filter near the end of
		// the loop.
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		List<AppNotificationMessage> list = new ArrayList<AppNotificationMessage>();
		if (db.isOpen()) {
			Cursor cur = db.rawQuery("select * from " + TABLE_NAME, null);
			while (cur.moveToNext()) {
				AppNotificationMessage item = new AppNotificationMessage();
				int id = cur.getInt(cur.getColumnIndex(COLUMN_NAME_ID));
				String subject = cur.getString(cur
						.getColumnIndex(COLUMN_NAME_SUBJECT));
				String message = cur.getString(cur
						.getColumnIndex(COLUMN_NAME_MESSAGE));
				long time = cur.getLong(cur.getColumnIndex(COLUMN_NAME_TIME));
				long testTime = cur.getLong(cur
						.getColumnIndex(COLUMN_NAME_TESTTIME));
				int status = cur.getInt(cur.getColumnIndex(COLUMN_NAME_STATUS));
				String msgId = cur.getString(cur
						.getColumnIndex(COLUMN_NAME_MSG_ID));
				int askStatus = cur.getInt(cur
						.getColumnIndex(COLUMN_NAME_ASK_STATUS));
				String doctorIdCardNo = cur.getString(cur
						.getColumnIndex(COLUMN_NAME_DOCTOR_IDCARDNO));
				String registerIdCardNo = cur.getString(cur
						.getColumnIndex(COLUMN_NAME_REGISTER_IDCARDNO));
				String patientIdCardNo = cur.getString(cur
						.getColumnIndex(COLUMN_NAME_PATIENT_IDCARDNO));
				String easeMobString = cur.getString(cur
						.getColumnIndex(COLUMN_NAME_MSG_EASEMOB_STRING));
				String msgLevel = cur.getString(cur.getColumnIndex(COLUMN_NAME_MSG_LEVEL));
				String msgOther = cur.getString(cur.getColumnIndex(COLUMN_NAME_MSG_OTHER));
				item.setId(id);
				item.setMessage(message);
				item.setMsgId(msgId);
				item.setSubject(subject);
				item.setTime(time);
				item.setTestTime(testTime);
				item.setMsgDoctorIdCardNo(doctorIdCardNo);
				item.setMsgRegisterIdCardNo(registerIdCardNo);
				item.setMsgPatientIdCardNo(patientIdCardNo);
				item.setMsgEaseMobString(easeMobString);
				item.setMsgLevel(msgLevel);
				item.setMsgOther(msgOther);
				if (askStatus == NotifyDoctorAskStatus.ASK.ordinal())
					item.setAskStatus(NotifyDoctorAskStatus.ASK);
				else if (askStatus == NotifyDoctorAskStatus.UNASK.ordinal())
					item.setAskStatus(NotifyDoctorAskStatus.UNASK);
				if (status == NotificationMesageStatus.READ.ordinal())
					item.setStatus(NotificationMesageStatus.READ);
				else if (status == NotificationMesageStatus.UNREAD.ordinal())
					item.setStatus(NotificationMesageStatus.UNREAD);

				// Complement of the subject test in getUnreadExceptDiagnosisMessagesList, so
				// between the two lists every row whose status maps to UNREAD appears exactly
				// once.
				if (item.getStatus() == NotificationMesageStatus.UNREAD
						&& item.getSubject().equals(
								"Ecg__Manual_Diagnosis_Request"))
					list.add(item);

			}
			cur.close();
		}
		Collections.sort(list);
		return list;

	}

	/**
	 * Returns every row whose subject is the diagnosis request text, whether read or unread,
	 * sorted.
	 */
	public List<AppNotificationMessage> getDiagnosisMessagesList() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		List<AppNotificationMessage> list = new ArrayList<AppNotificationMessage>();
		if (db.isOpen()) {
			Cursor cur = db.rawQuery("select * from " + TABLE_NAME, null);
			while (cur.moveToNext()) {
				AppNotificationMessage item = new AppNotificationMessage();
				int id = cur.getInt(cur.getColumnIndex(COLUMN_NAME_ID));
				String subject = cur.getString(cur
						.getColumnIndex(COLUMN_NAME_SUBJECT));
				String message = cur.getString(cur
						.getColumnIndex(COLUMN_NAME_MESSAGE));
				long time = cur.getLong(cur.getColumnIndex(COLUMN_NAME_TIME));
				long testTime = cur.getLong(cur
						.getColumnIndex(COLUMN_NAME_TESTTIME));
				int status = cur.getInt(cur.getColumnIndex(COLUMN_NAME_STATUS));
				String msgId = cur.getString(cur
						.getColumnIndex(COLUMN_NAME_MSG_ID));
				int askStatus = cur.getInt(cur
						.getColumnIndex(COLUMN_NAME_ASK_STATUS));
				String doctorIdCardNo = cur.getString(cur
						.getColumnIndex(COLUMN_NAME_DOCTOR_IDCARDNO));
				String registerIdCardNo = cur.getString(cur
						.getColumnIndex(COLUMN_NAME_REGISTER_IDCARDNO));
				String patientIdCardNo = cur.getString(cur
						.getColumnIndex(COLUMN_NAME_PATIENT_IDCARDNO));
				String easeMobString = cur.getString(cur
						.getColumnIndex(COLUMN_NAME_MSG_EASEMOB_STRING));
				String msgLevel = cur.getString(cur.getColumnIndex(COLUMN_NAME_MSG_LEVEL));
				String msgOther = cur.getString(cur.getColumnIndex(COLUMN_NAME_MSG_OTHER));
				item.setId(id);
				item.setMessage(message);
				item.setMsgId(msgId);
				item.setSubject(subject);
				item.setTime(time);
				item.setTestTime(testTime);
				item.setMsgDoctorIdCardNo(doctorIdCardNo);
				item.setMsgRegisterIdCardNo(registerIdCardNo);
				item.setMsgPatientIdCardNo(patientIdCardNo);
				item.setMsgEaseMobString(easeMobString);
				item.setMsgLevel(msgLevel);
				item.setMsgOther(msgOther);
				if (askStatus == NotifyDoctorAskStatus.ASK.ordinal())
					item.setAskStatus(NotifyDoctorAskStatus.ASK);
				else if (askStatus == NotifyDoctorAskStatus.UNASK.ordinal())
					item.setAskStatus(NotifyDoctorAskStatus.UNASK);
				if (status == NotificationMesageStatus.READ.ordinal())
					item.setStatus(NotificationMesageStatus.READ);
				else if (status == NotificationMesageStatus.UNREAD.ordinal())
					item.setStatus(NotificationMesageStatus.UNREAD);
				// No status or ask status test here, unlike the other diagnosis lists.
				if (item.getSubject().equals("Ecg__Manual_Diagnosis_Request"))
					list.add(item);
			}
			cur.close();
		}
		Collections.sort(list);
		return list;

	}

	/**
	 * 获取成功诊断请求消息
	 * 
	 * @return
	 */
	public List<AppNotificationMessage> getSuccessDiagnosisMessagesList() {
		// Loads all rows and keeps those with the diagnosis request subject whose ask status maps
		// to ASK.
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		List<AppNotificationMessage> list = new ArrayList<AppNotificationMessage>();
		if (db.isOpen()) {
			Cursor cur = db.rawQuery("select * from " + TABLE_NAME, null);
			while (cur.moveToNext()) {
				AppNotificationMessage item = new AppNotificationMessage();
				int id = cur.getInt(cur.getColumnIndex(COLUMN_NAME_ID));
				String subject = cur.getString(cur
						.getColumnIndex(COLUMN_NAME_SUBJECT));
				String message = cur.getString(cur
						.getColumnIndex(COLUMN_NAME_MESSAGE));
				long time = cur.getLong(cur.getColumnIndex(COLUMN_NAME_TIME));
				long testTime = cur.getLong(cur
						.getColumnIndex(COLUMN_NAME_TESTTIME));
				int status = cur.getInt(cur.getColumnIndex(COLUMN_NAME_STATUS));
				String msgId = cur.getString(cur
						.getColumnIndex(COLUMN_NAME_MSG_ID));
				int askStatus = cur.getInt(cur
						.getColumnIndex(COLUMN_NAME_ASK_STATUS));
				String doctorIdCardNo = cur.getString(cur
						.getColumnIndex(COLUMN_NAME_DOCTOR_IDCARDNO));
				String registerIdCardNo = cur.getString(cur
						.getColumnIndex(COLUMN_NAME_REGISTER_IDCARDNO));
				String patientIdCardNo = cur.getString(cur
						.getColumnIndex(COLUMN_NAME_PATIENT_IDCARDNO));
				String easeMobString = cur.getString(cur
						.getColumnIndex(COLUMN_NAME_MSG_EASEMOB_STRING));
				String msgLevel = cur.getString(cur.getColumnIndex(COLUMN_NAME_MSG_LEVEL));
				String msgOther = cur.getString(cur.getColumnIndex(COLUMN_NAME_MSG_OTHER));
				item.setId(id);
				item.setMessage(message);
				item.setMsgId(msgId);
				item.setSubject(subject);
				item.setTime(time);
				item.setTestTime(testTime);
				item.setMsgDoctorIdCardNo(doctorIdCardNo);
				item.setMsgRegisterIdCardNo(registerIdCardNo);
				item.setMsgPatientIdCardNo(patientIdCardNo);
				item.setMsgEaseMobString(easeMobString);
				item.setMsgLevel(msgLevel);
				item.setMsgOther(msgOther);
				if (askStatus == NotifyDoctorAskStatus.ASK.ordinal())
					item.setAskStatus(NotifyDoctorAskStatus.ASK);
				else if (askStatus == NotifyDoctorAskStatus.UNASK.ordinal())
					item.setAskStatus(NotifyDoctorAskStatus.UNASK);
				if (status == NotificationMesageStatus.READ.ordinal())
					item.setStatus(NotificationMesageStatus.READ);
				else if (status == NotificationMesageStatus.UNREAD.ordinal())
					item.setStatus(NotificationMesageStatus.UNREAD);

				// A row whose stored ask ordinal matched neither constant keeps the item's initial
				// ask status, so whether it passes depends on that initial value.
				if (item.getSubject().equals("Ecg__Manual_Diagnosis_Request") 
						&& item.getAskStatus()== NotifyDoctorAskStatus.ASK)
					list.add(item);

			}
			cur.close();
		}
		Collections.sort(list);
		return list;

	}

	/**
	 * 获取非诊断消息
	 * 
	 * @return
	 */
	public List<AppNotificationMessage> getExceptDiagnosisMessagesList() {
		// Loads all rows and keeps those whose subject is not the diagnosis request text, read or
		// unread.
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		List<AppNotificationMessage> list = new ArrayList<AppNotificationMessage>();
		if (db.isOpen()) {
			Cursor cur = db.rawQuery("select * from " + TABLE_NAME, null);
			while (cur.moveToNext()) {
				AppNotificationMessage item = new AppNotificationMessage();
				int id = cur.getInt(cur.getColumnIndex(COLUMN_NAME_ID));
				String subject = cur.getString(cur
						.getColumnIndex(COLUMN_NAME_SUBJECT));
				String message = cur.getString(cur
						.getColumnIndex(COLUMN_NAME_MESSAGE));
				long time = cur.getLong(cur.getColumnIndex(COLUMN_NAME_TIME));
				long testTime = cur.getLong(cur
						.getColumnIndex(COLUMN_NAME_TESTTIME));
				int status = cur.getInt(cur.getColumnIndex(COLUMN_NAME_STATUS));
				String msgId = cur.getString(cur
						.getColumnIndex(COLUMN_NAME_MSG_ID));
				int askStatus = cur.getInt(cur
						.getColumnIndex(COLUMN_NAME_ASK_STATUS));
				String doctorIdCardNo = cur.getString(cur
						.getColumnIndex(COLUMN_NAME_DOCTOR_IDCARDNO));
				String registerIdCardNo = cur.getString(cur
						.getColumnIndex(COLUMN_NAME_REGISTER_IDCARDNO));
				String patientIdCardNo = cur.getString(cur
						.getColumnIndex(COLUMN_NAME_PATIENT_IDCARDNO));
				String easeMobString = cur.getString(cur
						.getColumnIndex(COLUMN_NAME_MSG_EASEMOB_STRING));
				String msgLevel = cur.getString(cur.getColumnIndex(COLUMN_NAME_MSG_LEVEL));
				String msgOther = cur.getString(cur.getColumnIndex(COLUMN_NAME_MSG_OTHER));
				item.setId(id);
				item.setMessage(message);
				item.setMsgId(msgId);
				item.setSubject(subject);
				item.setTime(time);
				item.setTestTime(testTime);
				item.setMsgDoctorIdCardNo(doctorIdCardNo);
				item.setMsgRegisterIdCardNo(registerIdCardNo);
				item.setMsgPatientIdCardNo(patientIdCardNo);
				item.setMsgEaseMobString(easeMobString);
				item.setMsgLevel(msgLevel);
				item.setMsgOther(msgOther);
				if (askStatus == NotifyDoctorAskStatus.ASK.ordinal())
					item.setAskStatus(NotifyDoctorAskStatus.ASK);
				else if (askStatus == NotifyDoctorAskStatus.UNASK.ordinal())
					item.setAskStatus(NotifyDoctorAskStatus.UNASK);
				if (status == NotificationMesageStatus.READ.ordinal())
					item.setStatus(NotificationMesageStatus.READ);
				else if (status == NotificationMesageStatus.UNREAD.ordinal())
					item.setStatus(NotificationMesageStatus.UNREAD);

				// Exact opposite of the test in getDiagnosisMessagesList, so the two lists split
				// the table between them.
				if (!(item.getSubject().equals("Ecg__Manual_Diagnosis_Request")))
					list.add(item);

			}
			cur.close();
		}
		Collections.sort(list);
		return list;
	}

	/**
	 * 删除一条记录
	 * 
	 * @param id
	 */
	public void deleteMessage(int id) {
		// Removes the row whose id column equals id; an id with no row deletes nothing. Since id
		// is an int, it is written straight into the where clause rather than bound as an
		// argument.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			db.delete(TABLE_NAME, COLUMN_NAME_ID + " = " + id, null);
		}
	}

	/**
	 * 通过id获取一个AppNotificationMessage对象
	 * 
	 * @param msgId
	 * @return
	 */
	public AppNotificationMessage getMsgById(String msgId) {

		// Stays null when no row matches, when the database is not open, or when msgId is null.
		AppNotificationMessage item = null;

		// A null id returns at once without querying, which is why saveMessage lets a message
		// without an id through.
		if (msgId == null)
			return null;

		// Uses the writable database, which saveMessage also asks for right after calling this.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			// msgId is bound as a query argument; if several rows share it, only the first is
			// read.
			Cursor cur = db.rawQuery("select * from " + TABLE_NAME
					+ " where " + COLUMN_NAME_MSG_ID + " = ?",
					new String[] { msgId });
			if (cur.moveToFirst()) {
				item = new AppNotificationMessage();
				int id = cur.getInt(cur.getColumnIndex(COLUMN_NAME_ID));
				String subject = cur.getString(cur
						.getColumnIndex(COLUMN_NAME_SUBJECT));
				String message = cur.getString(cur
						.getColumnIndex(COLUMN_NAME_MESSAGE));
				long time = cur.getLong(cur.getColumnIndex(COLUMN_NAME_TIME));
				long testTime = cur.getLong(cur
						.getColumnIndex(COLUMN_NAME_TESTTIME));
				int status = cur.getInt(cur.getColumnIndex(COLUMN_NAME_STATUS));
				// Equals the msgId argument, since the where clause matched on it.
				String messageId = cur.getString(cur
						.getColumnIndex(COLUMN_NAME_MSG_ID));
				int askStatus = cur.getInt(cur
						.getColumnIndex(COLUMN_NAME_ASK_STATUS));
				String doctorIdCardNo = cur.getString(cur
						.getColumnIndex(COLUMN_NAME_DOCTOR_IDCARDNO));
				String registerIdCardNo = cur.getString(cur
						.getColumnIndex(COLUMN_NAME_REGISTER_IDCARDNO));
				String patientIdCardNo = cur.getString(cur
						.getColumnIndex(COLUMN_NAME_PATIENT_IDCARDNO));
				String easeMobString = cur.getString(cur
						.getColumnIndex(COLUMN_NAME_MSG_EASEMOB_STRING));
				String msgLevel = cur.getString(cur.getColumnIndex(COLUMN_NAME_MSG_LEVEL));
				String msgOther = cur.getString(cur.getColumnIndex(COLUMN_NAME_MSG_OTHER));
				item.setId(id);
				item.setMessage(message);
				item.setMsgId(messageId);
				item.setSubject(subject);
				item.setTime(time);
				item.setTestTime(testTime);
				item.setMsgDoctorIdCardNo(doctorIdCardNo);
				item.setMsgRegisterIdCardNo(registerIdCardNo);
				item.setMsgPatientIdCardNo(patientIdCardNo);
				item.setMsgEaseMobString(easeMobString);
				item.setMsgLevel(msgLevel);
				item.setMsgOther(msgOther);
				if (askStatus == NotifyDoctorAskStatus.ASK.ordinal())
					item.setAskStatus(NotifyDoctorAskStatus.ASK);
				else if (askStatus == NotifyDoctorAskStatus.UNASK.ordinal())
					item.setAskStatus(NotifyDoctorAskStatus.UNASK);
				if (status == NotificationMesageStatus.READ.ordinal())
					item.setStatus(NotificationMesageStatus.READ);
				else if (status == NotificationMesageStatus.UNREAD.ordinal())
					item.setStatus(NotificationMesageStatus.UNREAD);
			}
			// Closed whether or not a row matched.
			cur.close();
		}
		return item;

	}

}
