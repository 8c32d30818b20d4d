/*
 * Caches small avatar images for group members in the "doctorheadphoto" table, keyed by ease ID,
 * with a version number and a creation time in milliseconds next to the raw image bytes. The batch
 * save uses replace so a changed photo overwrites the stored one, while the single save uses plain
 * insert. updateHeadPhoto takes the image as a Base64 string and decodes it to bytes before
 * writing. Readers rebuild HeadPhoto objects from the cursor, and the singleton and shared static
 * helper work as in DoctorGroupDao.
 */
package com.selbetor.chatui.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Base64;

import com.selbetor.chatui.AppDoctorApplication;
import com.selbetor.chatui.utils.HXPreferenceUtils;
import com.selbetor.model.domain.model.HeadPhoto;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 保存群成员的小头像
 */
public class DoctorHeadPhotoDao {

	/**
	 * 用户的环信ID
	 */
	public static final String COLUMN_NAME_EASEID = "ease_id";
	/**
	 * 小头像图片内容
	 */
	public static final String COLUMN_NAME_PHOTO = "byte_photo";
	/**
	 * 小头像版本
	 */
	public static final String COLUMN_NAME_VERSION = "version";

	/**
	 * 小头像创建时间
	 */
	public static final String COLUMN_NAME_CREATETIME = "create_time";

	/**
	 * 数据库表
	 */
	public static final String TABLE_NAME = "doctorheadphoto";

	/**
	 * Shared by all instances and replaced by each constructor call.
	 */
	private static DbOpenHelper dbHelper;

	private static DoctorHeadPhotoDao intance;

	public DoctorHeadPhotoDao(Context context, String userName) {
		dbHelper = DbOpenHelper.getInstance(context, userName);
	}

	/**
	 * The first call fixes the context and user name used for the singleton.
	 */
	public static DoctorHeadPhotoDao getIntance() {

		if (intance == null) {
			intance = new DoctorHeadPhotoDao(AppDoctorApplication.getInstance(),
					HXPreferenceUtils.getInstance().getUserName());
		}

		return intance;
	}

	/**
	 * 保存头像
	 */
	public void saveHeadPhotos(List<HeadPhoto> pictures) {
		// A null or empty list returns before the database is opened.
		if (pictures == null || pictures.isEmpty()) {

			return;
		}

		SQLiteDatabase sdb = dbHelper.getWritableDatabase();
		if (sdb.isOpen()) {
			for (HeadPhoto photo : pictures) {

				ContentValues values = new ContentValues();

				values.put(COLUMN_NAME_EASEID, photo.getPhotoId());
				// Replace writes a whole row, so a create time or photo left out here is not
				// carried over from an older row for the same ID.
				if (photo.getCreateTime() != null) {
					values.put(COLUMN_NAME_CREATETIME, photo.getCreateTime()
							.getTime());
				}
				values.put(COLUMN_NAME_VERSION, photo.getVersion());
				if (photo.getPhoto() != null) {
					values.put(COLUMN_NAME_PHOTO, photo.getPhoto());
				}
				// A photo already stored under this ID is replaced, so a changed photo is kept.
				sdb.replace(TABLE_NAME, null, values);
			}

		}
	}

	/**
	 * 获取所有的小头像
	 */
	public List<HeadPhoto> getHeadPhotos() {
		// Loads every stored image blob into memory at once; returns an empty list when there are
		// none.
		SQLiteDatabase sdb = dbHelper.getReadableDatabase();
		List<HeadPhoto> headPhotos = new ArrayList<HeadPhoto>();

		if (sdb.isOpen()) {
			Cursor cursor = sdb.rawQuery("select * from " + TABLE_NAME, null);

			while (cursor.moveToNext()) {
				String easeId = cursor.getString(cursor
						.getColumnIndex(COLUMN_NAME_EASEID));
				Long version = cursor.getLong(cursor
						.getColumnIndex(COLUMN_NAME_VERSION));
				Long createTime = cursor.getLong(cursor
						.getColumnIndex(COLUMN_NAME_CREATETIME));
				byte[] photo = cursor.getBlob(cursor
						.getColumnIndex(COLUMN_NAME_PHOTO));

				HeadPhoto headPhoto = new HeadPhoto();
				headPhoto.setPhotoId(easeId);
				headPhoto.setCreateTime(new Date(createTime));
				headPhoto.setVersion(version);
				headPhoto.setPhoto(photo);
				headPhotos.add(headPhoto);

			}

			cursor.close();
		}
		return headPhotos;

	}

	/**
	 * 按着环信ID查询某条记录
	 */
	public HeadPhoto getHeadPhotoById(String easeId) {
		// A null or empty ID returns null; when several rows match only the first is used.
		if (TextUtils.isEmpty(easeId)) {
			return null;
		}
		SQLiteDatabase sdb = dbHelper.getReadableDatabase();
		HeadPhoto headPhoto = null;

		if (sdb.isOpen()) {
			Cursor cursor = sdb.rawQuery("select * from " + TABLE_NAME
					+ " where " + COLUMN_NAME_EASEID + " =? ",
					new String[] { easeId });

			if (cursor.moveToFirst()) {
				headPhoto = new HeadPhoto();
				easeId = cursor.getString(cursor
						.getColumnIndex(COLUMN_NAME_EASEID));
				Long version = cursor.getLong(cursor
						.getColumnIndex(COLUMN_NAME_VERSION));
				Long createTime = cursor.getLong(cursor
						.getColumnIndex(COLUMN_NAME_CREATETIME));
				byte[] photo = cursor.getBlob(cursor
						.getColumnIndex(COLUMN_NAME_PHOTO));

				headPhoto.setPhotoId(easeId);
				headPhoto.setCreateTime(new Date(createTime));
				headPhoto.setVersion(version);
				headPhoto.setPhoto(photo);

			}
			cursor.close();
		}

		return headPhoto;
	}

	/**
	 * 按着环信ID，删除某条记录
	 */
	public void deleteHeadPhoto(String easeId) {

		// Removes every row stored under that ease ID.
		SQLiteDatabase sdb = dbHelper.getWritableDatabase();
		if (sdb.isOpen()) {
			sdb.delete(TABLE_NAME, COLUMN_NAME_EASEID + " = ?",
					new String[] { easeId });
		}
	}

	/**
	 * 插入一个小头像
	 */
	public void saveHeadPhoto(HeadPhoto headPhoto) {

		// Unlike saveHeadPhotos this uses insert, not replace, and discards the insert's result,
		// so the caller cannot tell whether a row was written.
		SQLiteDatabase sdb = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();

		values.put(COLUMN_NAME_EASEID, headPhoto.getPhotoId());
		if (headPhoto.getCreateTime() != null) {
			values.put(COLUMN_NAME_CREATETIME, headPhoto.getCreateTime()
					.getTime());
		}
		values.put(COLUMN_NAME_VERSION, headPhoto.getVersion());
		if (headPhoto.getPhoto() != null) {
			values.put(COLUMN_NAME_PHOTO, headPhoto.getPhoto());
		}
		if (sdb.isOpen()) {
			sdb.insert(TABLE_NAME, null, values);
		}
	}

	/**
	 * 根据easeId更新某个小头像
	 */
	public void updateHeadPhoto(String easeId, long createTime, long version,
			String byteString) {
		ContentValues values = new ContentValues();
		long result = -1;
		SQLiteDatabase sdb = dbHelper.getWritableDatabase();

		// 插入环信ID
		values.put(COLUMN_NAME_EASEID, easeId);
		//如果createTime小于等于0，则不更新此字段
		if (createTime > 0) {
			values.put(COLUMN_NAME_CREATETIME, createTime);
		}
		values.put(COLUMN_NAME_VERSION, version);

		// A null or empty string leaves the photo column out, so the version can change while the
		// old image bytes stay; updateHeadPhoto("u1", 0, 3, "") writes only ease_id and version 3.
		if (!TextUtils.isEmpty(byteString)) {
			// Input that is not valid Base64 throws IllegalArgumentException before anything is
			// written.
			byte[] bytePhoto = Base64.decode(byteString, Base64.DEFAULT);
			values.put(COLUMN_NAME_PHOTO, bytePhoto);
		}
		if (sdb.isOpen()) {

			// update changes only the columns put above in the row of that ease ID, and any column
			// not put here keeps its value. The result is only printed, never returned.
			result = sdb.update(TABLE_NAME, values, COLUMN_NAME_EASEID + " = ?",
					new String[] { easeId });

			System.out.println("小头像更新结果：" + result);

		}
	}
	/**
	 * 查询小头像数量
	 */
	public long getAllCount() {
		// Counts stored rows and stays 0 when the database is not open.
		long result = 0;
		SQLiteDatabase sdb = dbHelper.getReadableDatabase();
		if (sdb.isOpen()) {
			Cursor cursor = sdb.rawQuery("select count(*) from " + TABLE_NAME,
					null);
			cursor.moveToFirst();

			result = cursor.getLong(0);
			cursor.close();
		}
		return result;
	}
}
