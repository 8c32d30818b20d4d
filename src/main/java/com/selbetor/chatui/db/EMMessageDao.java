/*
 * Stores chat messages in one SQLite table through a shared open helper and rebuilds them when
 * read. saveMessage turns a message into columns: direction and status go in as enum ordinals, the
 * whole message goes in as JSON, and the row is tagged with an order id. getMessagesByOrderId
 * selects rows by participant and order id. It passes each row to constructEMMessgae, which
 * decodes the JSON and then overrides its fields with the column values. updateMessage and
 * deleteMessage find rows by the autoincrement _id that saveMessage returns, not by the SDK
 * message id.
 */
package com.selbetor.chatui.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.easemob.chat.EMMessage;
import com.easemob.chat.EMMessage.ChatType;
import com.easemob.chat.EMMessage.Direct;
import com.easemob.chat.EMMessage.Status;
import com.easemob.chat.MessageEncoder;

import java.util.ArrayList;
import java.util.List;

public class EMMessageDao {
	/**
	 * Taken from the helper's singleton, so every DAO in the process shares one helper and
	 * database file, even if a later caller passes a different dbfile.
	 */
	private EaseMobDbOpenHelper dbHelper;
	
    public static final String TABLE_NAME = "chat_history";
	public static final String COLUMN_NAME_ID = "_id";
	public static final String COLUMN_NAME_MSG_ID = "msgid";
	public static final String COLUMN_NAME_MSG_BODY = "msgbody";
	public static final String COLUMN_NAME_MSG_TIME = "msgtime";
	public static final String COLUMN_NAME_MSG_DIR = "msgdir";
	public static final String COLUMN_NAME_ISACKED = "isacked";
	public static final String COLUMN_NAME_ISDELIVERED = "isdelivered";
	public static final String COLUMN_NAME_STATUS = "status";
	public static final String COLUMN_NAME_PARTICIPANT = "participant";
	public static final String COLUMN_NAME_GROUP_NAME = "groupname";
	/**
	 * Stored as TEXT. saveMessage writes String.valueOf(orderId), so a null orderId is saved as
	 * the text "null", and lookups must format the id the same way to match.
	 */
	public static final String COLUMN_NAME_ORDER_ID = "order_id";
	
	public EMMessageDao(Context context, String dbfile) {
		dbHelper = EaseMobDbOpenHelper.getInstance(context, dbfile); 
	}
	
	/**
	 * Synchronized so that, on this instance, the insert and the following last_insert_rowid query
	 * cannot interleave with another save. Returns the new _id, or -1 when the database is not
	 * open.
	 */
	public synchronized Integer saveMessage(EMMessage message,Long orderId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int rowid=-1;
        
		if (db.isOpen()) {
			ContentValues values = new ContentValues();
			values.put(COLUMN_NAME_MSG_ID, message.getMsgId());
			values.put(COLUMN_NAME_MSG_TIME, message.getMsgTime());
			// Storing ordinals ties saved rows to the enum's declaration order, and
			// constructEMMessgae compares against the same ordinals.
			values.put(COLUMN_NAME_MSG_DIR, message.direct.ordinal());
			values.put(COLUMN_NAME_ISACKED, message.isAcked);
			values.put(COLUMN_NAME_ISDELIVERED, message.isDelivered);
			values.put(COLUMN_NAME_STATUS, message.status.ordinal());
			values.put(COLUMN_NAME_ORDER_ID, String.valueOf(orderId));
			
			String participant;
			// The participant is the other party: the sender for received messages and the
			// recipient for sent ones, so both directions of a conversation share one value.
			if (message.direct == EMMessage.Direct.RECEIVE) { 
				participant = message.getFrom();
				values.put(COLUMN_NAME_PARTICIPANT, participant);
			} else {
				participant = message.getTo();
				values.put(COLUMN_NAME_PARTICIPANT, participant);
			}
			//consider group message
			values.put(COLUMN_NAME_MSG_BODY, MessageEncoder.getJSONMsg(message, true));

			// Only group messages set groupname, and other chats leave it NULL. constructEMMessgae
			// uses this column to restore the GroupChat type.
			if(message.getChatType() == ChatType.GroupChat){
			    values.put(COLUMN_NAME_GROUP_NAME, message.getTo());
			}
			db.insert(TABLE_NAME, null, values);
			// last_insert_rowid() gives the connection's last inserted rowid. The FROM clause
			// repeats that value once per table row, and only the first row is read.
			Cursor cursor= db.rawQuery("select last_insert_rowid() from "+TABLE_NAME, null);
			if(cursor.moveToFirst())  
			    rowid = cursor.getInt(0); 
			cursor.close();  
		}
		return rowid;
	}
	/**
	 * msgId here is the _id row key returned by saveMessage, not the SDK message id.
	 */
	public void updateMessage(int msgId, ContentValues values){
		 SQLiteDatabase db = dbHelper.getWritableDatabase();
	        if (db.isOpen()) {
	        	db.update(TABLE_NAME, values, COLUMN_NAME_ID + " = ?", new String[]{String.valueOf(msgId)});
	        }
	}
	
	private EMMessage constructEMMessgae(Cursor cursor) {
		
	    String msgBody = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_MSG_BODY));
		EMMessage message = MessageEncoder.getMsgFromJson(msgBody);
		
		message.setMsgId(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_MSG_ID)));
		message.setMsgTime(cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_MSG_TIME)));
		
		// Any direction value other than SEND's ordinal, including an unknown one, becomes
		// RECEIVE.
		int intDir = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_MSG_DIR));
		if(intDir == Direct.SEND.ordinal()){
			message.direct = Direct.SEND;
		}else{
			message.direct = Direct.RECEIVE;
		}
		
		// A status value that matches none of the four ordinals leaves whatever status the JSON
		// decoding produced.
		int intStatus = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_STATUS));
		if(intStatus == EMMessage.Status.CREATE.ordinal()){
			message.status = Status.CREATE;
		}else if(intStatus == Status.INPROGRESS.ordinal()){
			message.status = Status.INPROGRESS;
		}else if(intStatus == Status.SUCCESS.ordinal()){
			message.status = Status.SUCCESS;
		}else if(intStatus == Status.FAIL.ordinal()){
			message.status = Status.FAIL;
		}

		// The flags were stored from booleans, which SQLite keeps as 0 or 1. Any non-zero value
		// reads as true.
		int intIsAcked = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_ISACKED));
		if(intIsAcked == 0){
			message.isAcked = false;
		}else{
			message.isAcked = true;
		}

		int intIsDelivered = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_ISDELIVERED));
		if(intIsDelivered == 0){
			message.isDelivered = false;
		}else{
			message.isDelivered = true;
		}
		
		// Every loaded message is marked read, whatever its state when it was saved.
		message.setUnread(false);
		
		// A NULL groupname means a one-to-one chat. Otherwise the recipient is reset to the group
		// name saved from getTo().
		String groupName = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_GROUP_NAME));
		if(groupName == null){
			message.setChatType(ChatType.Chat);
		}else{
			message.setChatType(ChatType.GroupChat);
			message.setTo(groupName);
		}
		
		return message;
	}

	/**
	 * With no ORDER BY, rows come back in the table's scan order. An empty list is returned when
	 * nothing matches or the database is not open.
	 */
	public List<EMMessage> getMessagesByOrderId(String participant,Long orderId) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
        List<EMMessage> msgs= new ArrayList<EMMessage>();
		if (db.isOpen()) {
			String cmd = "select * from " + TABLE_NAME + " where "
					+ COLUMN_NAME_PARTICIPANT + "=? and "
					+COLUMN_NAME_ORDER_ID+"=?";
			// The order id is bound in its string form, matching how saveMessage stored it, so a
			// null orderId matches rows saved as "null".
			Cursor c = db.rawQuery(cmd, new String[]{participant, String.valueOf(orderId)});

			while (c.moveToNext()) {
				EMMessage msg=constructEMMessgae(c);
				
				msgs.add(msg);
			}
			c.close();
		}
		
		return msgs;
	}


	/**
	 * id is the _id row key in string form, the same key updateMessage uses.
	 */
	public void deleteMessage(String id) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
        	db.delete(TABLE_NAME, COLUMN_NAME_ID + " = ?", new String[]{id});
        }
		
	}	
	
}
