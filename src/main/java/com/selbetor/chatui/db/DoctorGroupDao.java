/*
 * Stores the members of doctor group chats in the "doctorgroupmember" table of the database that
 * DbOpenHelper opens for a user name, and reads them back as DoctorGroupMember objects. Both save
 * paths also pass an EaseUser with the member's ease ID and nickname to UserDao, so the chat
 * contacts follow group membership. The readers walk a cursor and rebuild each member column by
 * column, turning the stored millisecond time back into a Date. Each method skips its SQL when the
 * database is not open and returns its starting value instead: empty collection, null, 0 or -1.
 */
package com.selbetor.chatui.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.selbetor.chatui.AppDoctorApplication;
import com.selbetor.chatui.utils.HXPreferenceUtils;
import com.selbetor.easeui.domain.EaseUser;
import com.selbetor.model.domain.model.DoctorGroupMember;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 保存群聊的联系人
 */
public class DoctorGroupDao {
	/**
	 * 成员环信ID
	 */
	public static final String COLUMN_NAME_EASEID = "ease_id";
	/**
	 * 群组ID
	 */
	public static final String COLUMN_NAME_GROUPID = "group_id";
	/**
	 * 成员类型
	 */
	public static final String COLUMN_NAME_TYPE = "member_type";
	/**
	 * 更新时间
	 */
	public static final String COLUMN_NAME_UPDATA_TIME = "updata_time";
	/**
	 * 昵称
	 */
	public static final String COLUMN_NAME_NICK = "nick_name";

	/**
	 * 数据库表的名称
	 */
	public static final String TABLE_NAME = "doctorgroupmember";
	/**
	 * Built lazily on the first getIntance call, with the application context and the user name
	 * read from HXPreferenceUtils at that moment.
	 */
	private static DoctorGroupDao intance;
	/**
	 * Static and set by every constructor call, so creating another instance re-points the helper
	 * used by all instances, including the singleton.
	 */
	private static DbOpenHelper dbHelper;

	public DoctorGroupDao(Context context, String userName) {
		dbHelper = DbOpenHelper.getInstance(context, userName);
	}

	/**
	 * Only the first call reads the user name; later calls return the same object even if the
	 * stored user name has since changed.
	 */
	public static DoctorGroupDao getIntance() {
		if (intance == null) {
			intance = new DoctorGroupDao(AppDoctorApplication.getInstance(),
					HXPreferenceUtils.getInstance().getUserName());
		}
		return intance;

	}

	/**
	 * 保存群组成员的列表
	 */
	public void saveDoctorMemberList(List<DoctorGroupMember> list) {
		if (list == null || list.isEmpty()) {

			return;
		}
		SQLiteDatabase sdb = dbHelper.getWritableDatabase();
		if (sdb.isOpen()) {

			for (DoctorGroupMember member : list) {

				ContentValues values = new ContentValues();

				values.put(COLUMN_NAME_EASEID, member.getEaseId());
				values.put(COLUMN_NAME_GROUPID, member.getGroupId());
				values.put(COLUMN_NAME_TYPE, member.getType());

				// With no update time the column is left out of the insert, and no value from this
				// member is written to it.
				if (member.getUpdateTime() != null) {
					values.put(COLUMN_NAME_UPDATA_TIME, member.getUpdateTime()
							.getTime());
				}

				if (member.getNickname() != null) {
					values.put(COLUMN_NAME_NICK, member.getNickname());
				}

				sdb.insert(TABLE_NAME, null, values);

				// 插入群组的成员后，也保存到环信的联系人表中
				EaseUser user = new EaseUser(member.getEaseId());
				user.setNickname(member.getNickname());
				UserDao.getIntance().saveContact(user);

			}

		}
	}

	/**
	 * 获得群组成员列表
	 */
	public List<DoctorGroupMember> getDoctorGroupMembers() {

		// Never returns null; an empty or closed database yields an empty list.
		SQLiteDatabase sdb = dbHelper.getReadableDatabase();
		List<DoctorGroupMember> members = new ArrayList<DoctorGroupMember>();

		if (sdb.isOpen()) {
			Cursor cursor = sdb.rawQuery("select * from " + TABLE_NAME, null);
			while (cursor.moveToNext()) {
				String easeId = cursor.getString(cursor
						.getColumnIndex(COLUMN_NAME_EASEID));
				String nick = cursor.getString(cursor
						.getColumnIndex(COLUMN_NAME_NICK));
				String groupId = cursor.getString(cursor
						.getColumnIndex(COLUMN_NAME_GROUPID));
				int type = cursor.getInt(cursor
						.getColumnIndex(COLUMN_NAME_TYPE));
				long updateTime = cursor.getLong(cursor
						.getColumnIndex(COLUMN_NAME_UPDATA_TIME));

				DoctorGroupMember member = new DoctorGroupMember();
				member.setEaseId(easeId);
				member.setNickname(nick);
				member.setGroupId(groupId);
				member.setType(type);
				member.setUpdateTime(new Date(updateTime));
				members.add(member);

			}
			if (cursor != null) {
				cursor.close();
			}
		}

		return members;
	}

	/**
	 * 获取群组成员列表map分组
	 */
	public Map<String, DoctorGroupMember> getDoctorMemberList() {
		// Keyed by ease ID, so when one ease ID has several rows the row read last replaces the
		// earlier ones; rows (a, g1) then (a, g2) give the single entry a -> member of g2.
		Map<String, DoctorGroupMember> members = new HashMap<String, DoctorGroupMember>();
		SQLiteDatabase sdb = dbHelper.getReadableDatabase();
		if (sdb.isOpen()) {

			Cursor cursor = sdb.rawQuery("select * from " + TABLE_NAME, null);
			while (cursor.moveToNext()) {
				String easeId = cursor.getString(cursor
						.getColumnIndex(COLUMN_NAME_EASEID));
				String nick = cursor.getString(cursor
						.getColumnIndex(COLUMN_NAME_NICK));
				String groupId = cursor.getString(cursor
						.getColumnIndex(COLUMN_NAME_GROUPID));
				int type = cursor.getInt(cursor
						.getColumnIndex(COLUMN_NAME_TYPE));
				long updateTime = cursor.getLong(cursor
						.getColumnIndex(COLUMN_NAME_UPDATA_TIME));

				DoctorGroupMember member = new DoctorGroupMember();
				member.setEaseId(easeId);
				member.setNickname(nick);
				member.setGroupId(groupId);
				member.setType(type);
				member.setUpdateTime(new Date(updateTime));
				members.put(easeId, member);

			}
			if (cursor != null) {
				cursor.close();
			}

		}

		return members;
	}

	/**
	 * 按照昵称进行模糊查询
	 */
	public List<DoctorGroupMember> searchByNick(String nick) {
		// A null or empty nick returns null rather than an empty list, so callers must check for
		// null.
		if (TextUtils.isEmpty(nick)) {
			return null;
		}
		SQLiteDatabase sdb = dbHelper.getReadableDatabase();
		List<DoctorGroupMember> members = new ArrayList<DoctorGroupMember>();
		if (sdb.isOpen()) {

			// The nick is wrapped in % wildcards, so "an" becomes "%an%" and matches "Zhang" and,
			// with SQLite's ASCII case-insensitive LIKE, also "Anna"; % or _ typed in nick act as
			// wildcards too.
			Cursor cursor = sdb.rawQuery("select * from " + TABLE_NAME
					+ " where " + COLUMN_NAME_NICK + " like ? ",
					new String[] { "%" + nick + "%" });
			while (cursor.moveToNext()) {
				String easeId = cursor.getString(cursor
						.getColumnIndex(COLUMN_NAME_EASEID));
				String memberNick = cursor.getString(cursor
						.getColumnIndex(COLUMN_NAME_NICK));
				String groupId = cursor.getString(cursor
						.getColumnIndex(COLUMN_NAME_GROUPID));
				int type = cursor.getInt(cursor
						.getColumnIndex(COLUMN_NAME_TYPE));
				long updateTime = cursor.getLong(cursor
						.getColumnIndex(COLUMN_NAME_UPDATA_TIME));

				DoctorGroupMember member = new DoctorGroupMember();
				member.setEaseId(easeId);
				member.setNickname(memberNick);
				member.setGroupId(groupId);
				member.setType(type);
				member.setUpdateTime(new Date(updateTime));
				members.add(member);

			}
			if (cursor != null) {
				cursor.close();
			}

		}

		return members;

	}

	/**
	 * 根据EASEID查询群组成员
	 */
	public DoctorGroupMember getDGMbyEaseId(String easeId) {

		// Returns null for an empty ID, when no row matches, or when the database is not open.
		if (TextUtils.isEmpty(easeId)) {
			return null;
		}
		DoctorGroupMember member = null;

		SQLiteDatabase sdb = dbHelper.getReadableDatabase();

		if (sdb.isOpen()) {

			Cursor cursor = sdb.rawQuery("select * from " + TABLE_NAME
					+ " where " + COLUMN_NAME_EASEID + " = ?",
					new String[] { easeId });

			// Each matching row replaces member, so if the ease ID sits in several groups the row
			// read last is returned.
			while (cursor.moveToNext()) {
				easeId = cursor.getString(cursor
						.getColumnIndex(COLUMN_NAME_EASEID));
				String nick = cursor.getString(cursor
						.getColumnIndex(COLUMN_NAME_NICK));
				String groupId = cursor.getString(cursor
						.getColumnIndex(COLUMN_NAME_GROUPID));
				int type = cursor.getInt(cursor
						.getColumnIndex(COLUMN_NAME_TYPE));
				long updateTime = cursor.getLong(cursor
						.getColumnIndex(COLUMN_NAME_UPDATA_TIME));

				member = new DoctorGroupMember();
				member.setEaseId(easeId);
				member.setNickname(nick);
				member.setGroupId(groupId);
				member.setType(type);
				member.setUpdateTime(new Date(updateTime));

			}
			if (cursor != null) {
				cursor.close();
			}

		}

		return member;

	}

	/**
	 * 根据easeid删除群成员
	 */
	public void deleteDoctorMember(String easeid) {

		// Deletes every row with that ease ID, in all groups; the contact saved through UserDao
		// stays.
		SQLiteDatabase sdb = dbHelper.getWritableDatabase();
		if (sdb.isOpen()) {

			sdb.delete(TABLE_NAME, COLUMN_NAME_EASEID + " = ?",
					new String[] { easeid });
		}
	}

	/**
	 * 插入一个记录
	 */
	public long saveDoctorMember(DoctorGroupMember member) {

		// Returns the new row ID from insert, or -1 when the insert fails or the database is
		// closed.
		SQLiteDatabase sdb = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		long result = -1;
		values.put(COLUMN_NAME_EASEID, member.getEaseId());
		values.put(COLUMN_NAME_GROUPID, member.getGroupId());
		values.put(COLUMN_NAME_TYPE, member.getType());
		if (member.getUpdateTime() != null) {
			values.put(COLUMN_NAME_UPDATA_TIME, member.getUpdateTime()
					.getTime());
		}

		if (member.getNickname() != null) {
			values.put(COLUMN_NAME_NICK, member.getNickname());
		}
		if (sdb.isOpen()) {

			result = sdb.insert(TABLE_NAME, null, values);

		}

		// 插入群组的成员后，也保存到环信的联系人表中
		EaseUser user = new EaseUser(member.getEaseId());
		user.setNickname(member.getNickname());
		UserDao.getIntance().saveContact(user);
		return result;
	}

	/**
	 * 获取群组内成员中的最后更新时间
	 */
	public long getLasTime() {
		// The maximum is taken over all rows of every group, and stays 0 when the database is not
		// open.
		long result = 0L;
		SQLiteDatabase sdb = dbHelper.getReadableDatabase();
		if (sdb.isOpen()) {
			Cursor cursor = sdb.rawQuery("select max(" + COLUMN_NAME_UPDATA_TIME
					+ ") from " + TABLE_NAME, null);
			cursor.moveToFirst();

			result = cursor.getLong(0);
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * 根据easeid更新某条记录
	 */
	public long updateDoctorMember(String easeId, long updateTime, String nick) {
		SQLiteDatabase sdb = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		long result = -1;

		// The ease ID written is the same one used in the where clause, so the row keeps its key.
		values.put(COLUMN_NAME_EASEID, easeId);
		// 如果小于等于0，则不更新此字段
		if (updateTime > 0) {
			values.put(COLUMN_NAME_UPDATA_TIME, updateTime);
		}

		// The nick is put even when null, so passing null clears the stored nickname.
		values.put(COLUMN_NAME_NICK, nick);

		if (sdb.isOpen()) {

			// update changes only ease_id, nick and, when positive, the time of the member's row;
			// group_id and member_type keep their values. The result is the number of rows
			// changed, 0 when no member has that ease ID, or -1 when the database is closed.
			result = sdb.update(TABLE_NAME, values, COLUMN_NAME_EASEID + " = ?",
					new String[] { easeId });

			System.out.println("更新后的ＩＤ = " + result);
		}
		return result;
	}

	/**
	 * 查询群组内人员数量
	 */
	public long getAllCount() {
		// Counts rows, not distinct people: a member in two groups is counted twice.
		long result = 0;
		SQLiteDatabase sdb = dbHelper.getReadableDatabase();
		if (sdb.isOpen()) {
			Cursor cursor = sdb.rawQuery("select count(*) from " + TABLE_NAME,
					null);
			cursor.moveToFirst();

			result = cursor.getLong(0);
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * 按着环信ID查找昵称
	 */
	public String getNickByEaseId(String easeId) {
		String nickName = null;
		SQLiteDatabase sdb = dbHelper.getReadableDatabase();
		if (sdb.isOpen()) {

			Cursor cursor = sdb
					.rawQuery(
							"select " + COLUMN_NAME_NICK + " from "
									+ TABLE_NAME + " where "
									+ COLUMN_NAME_EASEID + " = ?",
							new String[] { easeId });
			// Only the first matching row is read; null comes back when no row matches, the stored
			// nick is null, or the database is closed.
			if (cursor.moveToFirst()) {
				nickName = cursor.getString(cursor
						.getColumnIndex(COLUMN_NAME_NICK));
			}
			if (cursor != null) {
				cursor.close();
			}
		}

		return nickName;

	}

	/**
	 * 获取所有环信ID号码
	 */
	public List<String> getAllEaseID() {
		List<String> list = new ArrayList<String>();
		SQLiteDatabase sdb = dbHelper.getReadableDatabase();
		if (sdb.isOpen()) {

			Cursor cursor = sdb.rawQuery(
					"select " + COLUMN_NAME_EASEID + " from " + TABLE_NAME,
					null);

			// One entry per row, so an ease ID appears once for each group it belongs to.
			while (cursor.moveToNext()) {
				list.add(cursor.getString(cursor
						.getColumnIndex(COLUMN_NAME_EASEID)));
			}
			cursor.close();

		}
		return list;

	}
}
