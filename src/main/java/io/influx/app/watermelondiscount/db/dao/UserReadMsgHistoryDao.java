/*
 * Records which message ids a user has read, in a local SQLite table whose rows hold a user id, a
 * message id and an integer type. Each method works on the SQLiteDatabase passed in. The type
 * column splits rows into a 0 group and a 1 group, and the queries and deletes filter on them as
 * literals written into the SQL. The primary key is a separate key string, so nothing stops the
 * same user and message id from being stored more than once.
 */
package io.influx.app.watermelondiscount.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import io.influx.app.watermelondiscount.model.UserReadMsgHistory;

import java.util.ArrayList;
import java.util.List;

public class UserReadMsgHistoryDao {

	private static final String TABLE_NAME = "user_read_msg_history";

	private static final String KEY = "key";
	private static final String UID = "uid";
	private static final String MSG_ID = "mid";
	private static final String TYPE = "type";

	/**
	 * Columns are created in the order key, uid, type, mid. Every read goes through getColumnIndex
	 * by name, so that order does not matter to the code here.
	 */
	private static final String SQL_CREATE_TABLE = "create table " + TABLE_NAME
			+ "("
			+ "  " + KEY + " varchar[255] primary key,"
			+ "  " + UID + " varchar[255],"
			+ "  " + TYPE + " integer[5],"
			+ "  " + MSG_ID + " varchar[255]) ";

	public void createTable(SQLiteDatabase db) {
		db.execSQL(SQL_CREATE_TABLE);
	}

	/**
	 * Stores all four fields. A key already present makes the insert fail and leaves the stored
	 * row unchanged.
	 */
	public void insert(SQLiteDatabase db, UserReadMsgHistory urmh) {
		ContentValues contentValues = new ContentValues();
		contentValues.put(KEY, urmh.getKey());
		contentValues.put(UID, urmh.getUid());
		contentValues.put(MSG_ID, urmh.getMid());
		contentValues.put(TYPE, urmh.getType());
		db.insert(TABLE_NAME, null, contentValues);
	}

	/**
	 * Rewrites uid, message id and type of the row whose key matches; an unknown key changes
	 * nothing.
	 */
	public void update(SQLiteDatabase db, UserReadMsgHistory urmh) {
		ContentValues contentValues = new ContentValues();
		contentValues.put(UID, urmh.getUid());
		contentValues.put(MSG_ID, urmh.getMid());
		contentValues.put(TYPE, urmh.getType());
		db.update(TABLE_NAME, contentValues, KEY + "=?", new String[]{urmh.getKey()});
	}

	/**
	 * Matches on uid and message id only, so it removes every row for that pair in both type
	 * groups.
	 */
	public void deleteOneMsg(SQLiteDatabase db, String uid, String mid) {
		db.delete(TABLE_NAME, UID + "=? and " + MSG_ID + "=?", new String[]{uid, mid});
	}

	/**
	 * Removes the user's rows of both types; deletePersonalMsg is the variant limited to type 1.
	 */
	public void deleteAllMsg(SQLiteDatabase db, String uid) {
		db.delete(TABLE_NAME, UID + "=?", new String[]{uid});
	}

	public void deletePersonalMsg(SQLiteDatabase db, String uid) {
		db.delete(TABLE_NAME, UID + "=? and " + TYPE + "=1", new String[]{uid});
	}

	/**
	 * Returns the message ids of the user's type 0 rows, or an empty list when there are none.
	 * Only the uid is bound; the type value is fixed in the SQL.
	 */
	public List<String> hasReadSystemMsgId(SQLiteDatabase db, String uid) {
		Cursor cursor = db.query(TABLE_NAME, new String[]{MSG_ID}, UID + "=? and " + TYPE + "=0", new String[]{uid}, null, null, null);
		List<String> list = new ArrayList<String>();
		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				list.add(cursor.getString(cursor.getColumnIndex(MSG_ID)));
			}
		}
		cursor.close();
		return list;
	}

	public List<String> hasReadPersonalMsgId(SQLiteDatabase db, String uid) {
		Cursor cursor = db.query(TABLE_NAME, new String[]{MSG_ID}, UID + "=? and " + TYPE + "=1", new String[]{uid}, null, null, null);
		List<String> list = new ArrayList<String>();
		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				list.add(cursor.getString(cursor.getColumnIndex(MSG_ID)));
			}
		}
		cursor.close();
		return list;
	}

	/**
	 * Covers both type groups, so a message id stored under type 0 and under type 1 appears twice
	 * in the list.
	 */
	public List<String> hasReadMsgId(SQLiteDatabase db, String uid) {
		Cursor cursor = db.query(TABLE_NAME, new String[]{MSG_ID}, UID + "=?", new String[]{uid}, null, null, null);
		List<String> list = new ArrayList<String>();
		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				list.add(cursor.getString(cursor.getColumnIndex(MSG_ID)));
			}
		}
		cursor.close();
		return list;
	}

	/**
	 * Same filter as hasReadSystemMsgId, but reads every column and fills key, uid, mid and type
	 * for each row.
	 */
	public List<UserReadMsgHistory> hasReadSystemMsgInfo(SQLiteDatabase db, String uid) {
		Cursor cursor = db.query(TABLE_NAME, null, UID + "=? and " + TYPE + "=0", new String[]{uid}, null, null, null);
		List<UserReadMsgHistory> list = new ArrayList<UserReadMsgHistory>();
		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				UserReadMsgHistory urmh = new UserReadMsgHistory();
				urmh.setUid(cursor.getString(cursor.getColumnIndex(UID)));
				urmh.setMid(cursor.getString(cursor.getColumnIndex(MSG_ID)));
				urmh.setKey(cursor.getString(cursor.getColumnIndex(KEY)));
				urmh.setType(cursor.getInt(cursor.getColumnIndex(TYPE)));
				list.add(urmh);
			}
		}
		cursor.close();
		return list;
	}

	/**
	 * Returns 0 or 1, since the key is the primary key.
	 */
	public int countByKey(SQLiteDatabase db, String key) {
		Cursor cursor = db.query(TABLE_NAME, new String[]{KEY}, KEY + "=?", new String[]{key}, null, null, null);
		int i = cursor.getCount();
		cursor.close();
		return i;
	}
}
