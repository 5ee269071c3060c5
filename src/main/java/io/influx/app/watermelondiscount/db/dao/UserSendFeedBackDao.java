/*
 * Stores UserSendFeedBack objects in a local SQLite table with the same nine-column layout as the
 * community topic table, keyed by the object's key string. Methods take the caller's open
 * SQLiteDatabase and hold no state. Objects go in through their getters into ContentValues and
 * come back out through their setters, looked up by column name. countByKey and countByStatus
 * project only the key column and return row counts.
 */
package io.influx.app.watermelondiscount.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import io.influx.app.watermelondiscount.model.UserSendFeedBack;

import java.util.ArrayList;
import java.util.List;

public class UserSendFeedBackDao {
	private static final String TABLE_NAME = "user_send_feedback";

	/**
	 * Names shared by SQL_CREATE_TABLE, the writes and the cursor lookups; the model's pic_url,
	 * res_type and res_id accessors map to the columns of the same names.
	 */
	private static final String KEY = "key";
	private static final String UID = "uid";
	private static final String TITLE = "title";
	private static final String CONTENT = "content";
	private static final String PIC_URL = "pic_url";
	private static final String BID = "bid";
	private static final String RES_TYPE = "res_type";
	private static final String RES_ID = "res_id";
	private static final String STATUS = "status";

	/**
	 * There is no if-not-exists clause, so createTable must run once per database; a second run
	 * throws.
	 */
	private static final String SQL_CREATE_TABLE = "create table " + TABLE_NAME
			+ "("
			+ "  " + KEY + " varchar[255] primary key,"
			+ "  " + UID + " varchar[255],"
			+ "  " + TITLE + " varchar[255],"
			+ "  " + CONTENT + " text,"
			+ "  " + PIC_URL + " varchar[255],"
			+ "  " + BID + " varchar[255],"
			+ "  " + RES_TYPE + " varchar[255],"
			+ "  " + RES_ID + " varchar[255],"
			+ "  " + STATUS + " integer[5]) ";

	public void createTable(SQLiteDatabase db){
		db.execSQL(SQL_CREATE_TABLE);
	}

	/**
	 * Writes every column including the key. Inserting a key that already exists fails on the
	 * primary key and keeps the old row, so checking countByKey first tells whether update is the
	 * call to make.
	 */
	public void insert(SQLiteDatabase db, UserSendFeedBack usf){
		ContentValues contentValues = new ContentValues();
		contentValues.put(KEY, usf.getKey());
		contentValues.put(UID, usf.getUid());
		contentValues.put(TITLE, usf.getTitle());
		contentValues.put(CONTENT, usf.getContent());
		contentValues.put(PIC_URL, usf.getPic_url());
		contentValues.put(BID, usf.getBid());
		contentValues.put(RES_TYPE, usf.getRes_type());
		contentValues.put(RES_ID, usf.getRes_id());
		contentValues.put(STATUS, usf.getStatus());
		db.insert(TABLE_NAME, null, contentValues);
	}

	/**
	 * Sets all columns except the key, which serves only in the where clause; when no row has that
	 * key the call changes nothing and adds nothing.
	 */
	public void update(SQLiteDatabase db, UserSendFeedBack usf){
		ContentValues contentValues = new ContentValues();
		contentValues.put(UID, usf.getUid());
		contentValues.put(TITLE, usf.getTitle());
		contentValues.put(CONTENT, usf.getContent());
		contentValues.put(PIC_URL, usf.getPic_url());
		contentValues.put(BID, usf.getBid());
		contentValues.put(RES_TYPE, usf.getRes_type());
		contentValues.put(RES_ID, usf.getRes_id());
		contentValues.put(STATUS, usf.getStatus());
		db.update(TABLE_NAME, contentValues, KEY + "=?", new String[]{usf.getKey()});
	}

	public void delete(SQLiteDatabase db, String key){
		db.delete(TABLE_NAME, KEY + "=?", new String[]{key});
	}

	/**
	 * Returns null when no row has the key. Otherwise it moves to the only matching row and fills
	 * a new object, reading status as an int and the other columns as strings.
	 */
	public UserSendFeedBack getByKey(SQLiteDatabase db, String key){
		Cursor cursor = db.query(TABLE_NAME, null, KEY + "=?", new String[]{key}, null, null, null);
		UserSendFeedBack usf = null;
		if(cursor != null && cursor.getCount() > 0){
			cursor.moveToFirst();
			usf = new UserSendFeedBack();
			usf.setKey(cursor.getString(cursor.getColumnIndex(KEY)));
			usf.setUid(cursor.getString(cursor.getColumnIndex(UID)));
			usf.setTitle(cursor.getString(cursor.getColumnIndex(TITLE)));
			usf.setContent(cursor.getString(cursor.getColumnIndex(CONTENT)));
			usf.setPic_url(cursor.getString(cursor.getColumnIndex(PIC_URL)));
			usf.setBid(cursor.getString(cursor.getColumnIndex(BID)));
			usf.setRes_type(cursor.getString(cursor.getColumnIndex(RES_TYPE)));
			usf.setRes_id(cursor.getString(cursor.getColumnIndex(RES_ID)));
			usf.setStatus(cursor.getInt(cursor.getColumnIndex(STATUS)));
		}
		cursor.close();
		return usf;
	}

	public List<UserSendFeedBack> listAll(SQLiteDatabase db){
		// Reads every row with no ordering, building one object per row; an empty table yields an
		// empty list.
		Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
		List<UserSendFeedBack> cstList = new ArrayList<UserSendFeedBack>();
		while(cursor.moveToNext()){
			UserSendFeedBack usf = new UserSendFeedBack();
			usf.setKey(cursor.getString(cursor.getColumnIndex(KEY)));
			usf.setUid(cursor.getString(cursor.getColumnIndex(UID)));
			usf.setTitle(cursor.getString(cursor.getColumnIndex(TITLE)));
			usf.setContent(cursor.getString(cursor.getColumnIndex(CONTENT)));
			usf.setPic_url(cursor.getString(cursor.getColumnIndex(PIC_URL)));
			usf.setBid(cursor.getString(cursor.getColumnIndex(BID)));
			usf.setRes_type(cursor.getString(cursor.getColumnIndex(RES_TYPE)));
			usf.setRes_id(cursor.getString(cursor.getColumnIndex(RES_ID)));
			usf.setStatus(cursor.getInt(cursor.getColumnIndex(STATUS)));
			cstList.add(usf);
		}
		cursor.close();
		return cstList;
	}

	/**
	 * Counts rows with this key, which is 0 or 1 because the key is the primary key.
	 */
	public int countByKey(SQLiteDatabase db, String key){
		Cursor cursor = db.query(TABLE_NAME, new String[]{KEY}, KEY + "=?", new String[]{key}, null, null, null);
		int i = cursor.getCount();
		cursor.close();
		return i;
	}


	/**
	 * The int is bound as a string, for example 0 as "0". Integer affinity on the status column
	 * makes SQLite compare it numerically, so rows stored with status 0 are counted.
	 */
	public int countByStatus(SQLiteDatabase db, int status){
		Cursor cursor = db.query(TABLE_NAME, new String[]{KEY}, STATUS + "=?", new String[]{String.valueOf(status)}, null, null, null);
		int i = cursor.getCount();
		cursor.close();
		return i;
	}
}
