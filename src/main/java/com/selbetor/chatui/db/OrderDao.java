/*
 * Stores and reads Order records in the order_model SQLite table through one shared instance,
 * whose database helper is obtained for the application context and the user name saved in
 * preferences. Inserts and updates turn an Order into ContentValues with model2Values. Queries
 * that return orders map each cursor row back with values2Model, so the two mappers must cover the
 * same columns. Lookups filter by order id, patient ease name or status value. Each database
 * method checks that the database is open and otherwise falls back to doing nothing, false, null
 * or an empty list.
 */
package com.selbetor.chatui.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.selbetor.chatui.AppDoctorApplication;
import com.selbetor.chatui.utils.HXPreferenceUtils;
import com.selbetor.model.domain.model.Order;
import com.selbetor.model.interfaces.inter_register.OrderList;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OrderDao {

	public static final String TABLE_NAME = "order_model";
	public static final String COLUMN_NAME_ID = "order_id";

	public static final String COLUMN_NAME_DOCTOR_ID = "doctor_id";
	public static final String COLUMN_NAME_DOCTORNAME = "doctor_name";
	public static final String COLUMN_NAME_DOCTOR_EASENAME = "doctor_easename";

	public static final String COLUMN_NAME_PATIENT_ID = "patient_id";
	public static final String COLUMN_NAME_REGISTER_USERID = "register_userid";
	public static final String COLUMN_NAME_PATIENT_EASENAME = "patient_easename";

	public static final String COLUMN_NAME_USERNAME = "username";
	public static final String COLUMN_NAME_CELLPHONE = "cellphone";

	public static final String COLUMN_NAME_PRICE = "price";
	public static final String COLUMN_NAME_NOTE = "note";
	public static final String COLUMN_NAME_ADDRESS = "address";

	public static final String COLUMN_NAME_STATUS = "status";
	public static final String COLUMN_NAME_EVALUATION = "evaluation";
	public static final String COLUMN_NAME_SATISFY = "satisfy";

	public static final String COLUMN_NAME_CREATETIME = "create_time";

	public static final String COLUMN_NAME_BONUS_ID = "bonus_id";

	/**
	 * Shared instance, created on the first getIntance call and then reused for every later call.
	 */
	private static OrderDao intance;
	private DbOpenHelper dbHelper;

	private OrderDao(Context context, String userName) {

		dbHelper = DbOpenHelper.getInstance(context, userName);
	}

	public static OrderDao getIntance() {

		if (intance == null) {

			// The user name is read only when the instance is first built. intance is never reset
			// in this class, so a later change of the stored name does not change the helper this
			// instance uses.
			intance = new OrderDao(AppDoctorApplication.getInstance(), HXPreferenceUtils.getInstance().getUserName());
		}

		return intance;
	}
	

	/**
	 * 保存一个订单
	 * 
	 * @param updatedOrder
	 */
	public void saveOrder(Order updatedOrder) {

		SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();

		if (sqLiteDatabase.isOpen()) {

			// The order's own id is written into order_id by model2Values. insert returns the new
			// row id, or -1 if the row could not be inserted.
			long rowID = sqLiteDatabase.insert(TABLE_NAME, null, this.model2Values(updatedOrder));
			
			// Re-reads all status 0 orders after the insert only to log their status and user
			// name; the result is not returned.
			OrderList orderList = this.findPacedOrders();
			
			if(orderList != null){
				for (Order order : orderList) {
					Log.e("UPLOADECG", "订单状态："+order.getStatus()+"订单名称："+order.getUserName());
				}
				
			}
			
			
			Log.e("UPLOADECG", "插入的位置："+rowID);

		}
	}

	/**
	 * 保存订单列表
	 * 
	 * @param orderList
	 */
	public void saveOrderList(List<Order> orderList) {

		// A null or empty list returns before any database is opened.
		if (orderList == null || orderList.isEmpty()) {
			return;
		}

		SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();

		if (sqLiteDatabase.isOpen()) {

			// Each order is inserted on its own, with no enclosing transaction. A row that fails
			// makes insert return -1 and the loop goes on with the next order.
			for (Order order : orderList) {

				sqLiteDatabase.insert(TABLE_NAME, null, this.model2Values(order));

			}
		}

	}

	/**
	 * 检查订单是否存在
	 * 
	 * @param id
	 */
	public boolean findById(Long id) {

		if (id == null) {
			return false;
		}
		boolean result = false;
		SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();

		if (sqLiteDatabase.isOpen()) {

			Cursor cursor = sqLiteDatabase.rawQuery("select * from " + TABLE_NAME + " where " + COLUMN_NAME_ID + " = ? ", new String[] { String.valueOf(id) });

			// true as soon as one row has the given id; no columns are read.
			result = cursor.moveToNext();
			if (cursor != null) {
				cursor.close();
			}

		}

		return result;
	}
	
	/**
	 * 查找该患者环信名下的最后一条订单
	 * @param patientEaseName
	 */
	public Order findOrderByRegisterEaseName(String patientEaseName) {

		if (TextUtils.isEmpty(patientEaseName)) {
			return null;
		}
		
		Order order = null;
		SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();

		if (sqLiteDatabase.isOpen()) {

			Cursor cursor = sqLiteDatabase.rawQuery("select * from " + TABLE_NAME + " where " + COLUMN_NAME_PATIENT_EASENAME + " = ? ", new String[] { patientEaseName});

			if(cursor == null){
				return null;
			}
			
			// A patient can have several orders. The query has no ORDER BY, so this takes
			// whichever row SQLite returns last.
			if(cursor.moveToLast()){
				
				order = this.values2Model(cursor);
			}
			
			if (cursor != null) {
				cursor.close();
			}

		}

		return order;
	}
	

	/**
	 * 查询状态小于2的订单
	 */
	public List<Order> findOpenOrders() {

		List<Order> orders = new ArrayList<>();

		SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();

		if (sqLiteDatabase.isOpen()) {

			// Uses a strict less-than, so status 0 and status 1 both match and status 2 does not.
			Cursor cursor = sqLiteDatabase
					.rawQuery("select * from " + TABLE_NAME + " where " + COLUMN_NAME_STATUS + " < 2", null);

			if (cursor != null) {

				while (cursor.moveToNext()) {

					Order order = this.values2Model(cursor);

					orders.add(order);

				}
			}

			if (cursor != null) {
				cursor.close();
			}
		}

		return orders;
	}
	
	/**
	 * 查询状态为1的订单
	 */
	public OrderList findAcceptOrders(){
		
		OrderList orders = new OrderList();
		
		SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();

		if (sqLiteDatabase.isOpen()) {

			// Only rows whose status is exactly 1 match; with no match the returned OrderList is
			// empty rather than null.
			Cursor cursor = sqLiteDatabase
					.rawQuery("select * from " + TABLE_NAME + " where " + COLUMN_NAME_STATUS + " = 1", null);

			
			while(cursor.moveToNext()) {

				Order order = this.values2Model(cursor);

				orders.add(order);

			}
			
			cursor.close();
		}

		return orders;
		
	}
	
	/**
	 * 查询状态为0的订单
	 */
	public OrderList findPacedOrders(){
		
		OrderList orders = new OrderList();
		
		SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();

		if (sqLiteDatabase.isOpen()) {

			Cursor cursor = sqLiteDatabase
					.rawQuery("select * from " + TABLE_NAME + " where " + COLUMN_NAME_STATUS + " = 0", null);

			
			while(cursor.moveToNext()) {

				Order order = this.values2Model(cursor);

				orders.add(order);

			}
			
			cursor.close();
		}

		return orders;
		
	}
	

	/**
	 * 根据ID找订单
	 * 
	 * @param orderId
	 */
	public Order findOrderById(Long orderId) {

		if (orderId == null) {
			return null;
		}

		Order order = null;

		SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();

		if (sqLiteDatabase.isOpen()) {

			Cursor cursor = sqLiteDatabase.rawQuery("select * from " + TABLE_NAME + " where " + COLUMN_NAME_ID + " = ? ", new String[] { String.valueOf(orderId) });

			if (cursor == null) {
				return null;
			}

			// If several rows share the id, only the first one returned is mapped.
			if (cursor.moveToFirst()) {

				order = this.values2Model(cursor);

			}

			if (cursor != null) {
				cursor.close();
			}

		}

		return order;
	}

	public void updateOrder(Order updatedOrder) {

		if (updatedOrder == null) {
			return;
		}

		SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();

		if (sqLiteDatabase.isOpen()) {

			// Matches rows on order_id using the order's current id and rewrites every column
			// model2Values fills. A null creation time is left out of the values, so the stored
			// create_time stays as it was.
			sqLiteDatabase.update(TABLE_NAME, this.model2Values(updatedOrder),
					COLUMN_NAME_ID + " = ? ", new String[] { String.valueOf(updatedOrder.getId())});

		}

	}

	/**
	 * 删除指定order
	 * 
	 * @param id
	 */
	public void delOrderById(Long id) {

		if (id == null) {
			return;
		}

		SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();

		if (sqLiteDatabase.isOpen()) {

			// Removes every row whose order_id equals the id; no match simply deletes nothing.
			sqLiteDatabase.delete(TABLE_NAME, COLUMN_NAME_ID + " = ? ", new String[] { String.valueOf(id) });

		}

	}

	/**
	 * 删除所有数据
	 */
	public void delALLOrder() {

		SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();

		if (sqLiteDatabase.isOpen()) {

			// A null where clause removes every row of the table.
			sqLiteDatabase.delete(TABLE_NAME, null, null);

		}
	}

	/**
	 * Columns are found by name, so the cursor must come from a query that selects all of them, as
	 * the select * queries here do. The cursor must already be on a row; only that row is read.
	 */
	private Order values2Model(Cursor cursor) {

		Order order = new Order();

		String address = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ADDRESS));
		String cellPhone = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_CELLPHONE));
		long creationTime = cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_CREATETIME));
		String doctorEasename = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_DOCTOR_EASENAME));
		String doctorId = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_DOCTOR_ID));
		String doctorName = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_DOCTORNAME));
		String evaluation = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_EVALUATION));
		long id = cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_ID));
		String note = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NOTE));
		String patientEasename = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_PATIENT_EASENAME));
		String patientId = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_PATIENT_ID));
		double price = cursor.getDouble(cursor.getColumnIndex(COLUMN_NAME_PRICE));
		String registeredUserId = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_REGISTER_USERID));
		int satisfy = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_SATISFY));
		int status = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_STATUS));
		String userName = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_USERNAME));
		
		long bonusId = cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_BONUS_ID));
		
		

		order.setAddress(address);
		order.setCellPhone(cellPhone);
		// A stored value of 0 is treated as no creation time and leaves the field unset, which
		// matches model2Values skipping a null time. For example, 0 gives no Date, while any
		// nonzero millisecond count becomes a Date.
		if (creationTime != 0) {
			order.setCreationTime(new Date(creationTime));
		}
		order.setDoctorEasename(doctorEasename);
		order.setDoctorId(doctorId);
		order.setDoctorName(doctorName);
		order.setEvaluation(evaluation);
		order.setId(id);
		order.setNote(note);
		order.setPatientEasename(patientEasename);
		order.setPatientId(patientId);
		order.setPrice(price);
		order.setRegisteredUserId(registeredUserId);
		// Only a stored 1 means satisfied; 0, 2 or any other number maps to false.
		if (satisfy == 1) {
			order.setSatisfy(true);
		} else {
			order.setSatisfy(false);
		}
		order.setStatus(status);
		order.setUserName(userName);
		
		order.setBonusId(bonusId);

		return order;

	}

	/**
	 * Builds the column values for insert and update. Its column set must match values2Model so
	 * that a saved order reads back the same.
	 */
	private ContentValues model2Values(Order order) {

		ContentValues values = new ContentValues();

		values.put(COLUMN_NAME_ADDRESS, order.getAddress());
		values.put(COLUMN_NAME_CELLPHONE, order.getCellPhone());
		// The create_time column is only written when a time is set. On update this keeps the
		// stored time instead of overwriting it.
		if (order.getCreationTime() != null) {
			values.put(COLUMN_NAME_CREATETIME, order.getCreationTime().getTime());
		}
		values.put(COLUMN_NAME_DOCTORNAME, order.getDoctorName());
		values.put(COLUMN_NAME_DOCTOR_EASENAME, order.getDoctorEasename());
		values.put(COLUMN_NAME_DOCTOR_ID, order.getDoctorId());
		values.put(COLUMN_NAME_EVALUATION, order.getEvaluation());
		values.put(COLUMN_NAME_ID, order.getId());
		values.put(COLUMN_NAME_NOTE, order.getNote());
		values.put(COLUMN_NAME_PATIENT_EASENAME, order.getPatientEasename());
		values.put(COLUMN_NAME_PATIENT_ID, order.getPatientId());
		values.put(COLUMN_NAME_PRICE, order.getPrice());
		values.put(COLUMN_NAME_REGISTER_USERID, order.getRegisteredUserId());
		// The boolean is stored as 1 or 0, the same encoding values2Model reads back.
		if (order.isSatisfy()) {
			values.put(COLUMN_NAME_SATISFY, 1);
		} else {
			values.put(COLUMN_NAME_SATISFY, 0);
		}
		values.put(COLUMN_NAME_STATUS, order.getStatus());
		values.put(COLUMN_NAME_USERNAME, order.getUserName());
		
		values.put(COLUMN_NAME_BONUS_ID, order.getBonusId());

		return values;
	}

}
