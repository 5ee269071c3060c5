/*
 * Persists CommunitySendTopic objects in a local SQLite table, one row per object, with the
 * object's key string as primary key. Every method takes an open SQLiteDatabase from the caller,
 * and the class keeps no connection or other state between calls. Writes copy each getter into
 * ContentValues, and reads map each cursor column back through the matching setter. The count
 * methods let a caller check whether a key is present or how many rows carry a given status.
 */
package io.influx.app.watermelondiscount.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import io.influx.app.watermelondiscount.model.CommunitySendTopic;

import java.util.ArrayList;
import java.util.List;

public class CommunitySendTopicDao {
	private static final String TABLE_NAME = "community_send_topic";

	/**
	 * Column names shared by the create statement, the ContentValues writes and the cursor
	 * lookups, so a rename here reaches all three.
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
	 * Plain create table with no if-not-exists clause, so running createTable on a database that
	 * already has this table throws an SQLException.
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
	 * Writes all nine columns, key included. A key already in the table breaks the primary key, so
	 * the insert fails and the stored row stays as it was; countByKey tells a caller whether to
	 * insert or update.
	 */
	public void insert(SQLiteDatabase db, CommunitySendTopic cst){
		ContentValues contentValues = new ContentValues();
		contentValues.put(KEY, cst.getKey());
		contentValues.put(UID, cst.getUid());
		contentValues.put(TITLE, cst.getTitle());
		contentValues.put(CONTENT, cst.getContent());
		contentValues.put(PIC_URL, cst.getPic_url());
		contentValues.put(BID, cst.getBid());
		contentValues.put(RES_TYPE, cst.getRes_type());
		contentValues.put(RES_ID, cst.getRes_id());
		contentValues.put(STATUS, cst.getStatus());
		db.insert(TABLE_NAME, null, contentValues);
	}

	/**
	 * Rewrites every column but the key, which only selects the row; if no row has that key,
	 * nothing changes and no row is added.
	 */
	public void update(SQLiteDatabase db, CommunitySendTopic cst){
		ContentValues contentValues = new ContentValues();
		contentValues.put(UID, cst.getUid());
		contentValues.put(TITLE, cst.getTitle());
		contentValues.put(CONTENT, cst.getContent());
		contentValues.put(PIC_URL, cst.getPic_url());
		contentValues.put(BID, cst.getBid());
		contentValues.put(RES_TYPE, cst.getRes_type());
		contentValues.put(RES_ID, cst.getRes_id());
		contentValues.put(STATUS, cst.getStatus());
		db.update(TABLE_NAME, contentValues, KEY + "=?", new String[]{cst.getKey()});
	}

	public void delete(SQLiteDatabase db, String key){
		db.delete(TABLE_NAME, KEY + "=?", new String[]{key});
	}

	/**
	 * Because the key is the primary key, at most one row matches. The result is null when none
	 * does; otherwise it is a new object filled by column name.
	 */
	public CommunitySendTopic getByKey(SQLiteDatabase db, String key){
		Cursor cursor = db.query(TABLE_NAME, null, KEY + "=?", new String[]{key}, null, null, null);
		CommunitySendTopic cst = null;
		if(cursor != null && cursor.getCount() > 0){
			cursor.moveToFirst();
			cst = new CommunitySendTopic();
			cst.setKey(cursor.getString(cursor.getColumnIndex(KEY)));
			cst.setUid(cursor.getString(cursor.getColumnIndex(UID)));
			cst.setTitle(cursor.getString(cursor.getColumnIndex(TITLE)));
			cst.setContent(cursor.getString(cursor.getColumnIndex(CONTENT)));
			cst.setPic_url(cursor.getString(cursor.getColumnIndex(PIC_URL)));
			cst.setBid(cursor.getString(cursor.getColumnIndex(BID)));
			cst.setRes_type(cursor.getString(cursor.getColumnIndex(RES_TYPE)));
			cst.setRes_id(cursor.getString(cursor.getColumnIndex(RES_ID)));
			cst.setStatus(cursor.getInt(cursor.getColumnIndex(STATUS)));
		}
		cursor.close();
		return cst;
	}

	public List<CommunitySendTopic> listAll(SQLiteDatabase db){
		// With no selection or ORDER BY, every row comes back in whatever order SQLite returns,
		// and an empty table gives an empty list rather than null.
		Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
		List<CommunitySendTopic> cstList = new ArrayList<CommunitySendTopic>();
		while(cursor.moveToNext()){
			CommunitySendTopic cst = new CommunitySendTopic();
			cst.setKey(cursor.getString(cursor.getColumnIndex(KEY)));
			cst.setUid(cursor.getString(cursor.getColumnIndex(UID)));
			cst.setTitle(cursor.getString(cursor.getColumnIndex(TITLE)));
			cst.setContent(cursor.getString(cursor.getColumnIndex(CONTENT)));
			cst.setPic_url(cursor.getString(cursor.getColumnIndex(PIC_URL)));
			cst.setBid(cursor.getString(cursor.getColumnIndex(BID)));
			cst.setRes_type(cursor.getString(cursor.getColumnIndex(RES_TYPE)));
			cst.setRes_id(cursor.getString(cursor.getColumnIndex(RES_ID)));
			cst.setStatus(cursor.getInt(cursor.getColumnIndex(STATUS)));
			cstList.add(cst);
		}
		cursor.close();
		return cstList;
	}

	/**
	 * Projects only the key column because just the row count is used; with the key as primary key
	 * the result is 0 or 1.
	 */
	public int countByKey(SQLiteDatabase db, String key){
		Cursor cursor = db.query(TABLE_NAME, new String[]{KEY}, KEY + "=?", new String[]{key}, null, null, null);
		int i = cursor.getCount();
		cursor.close();
		return i;
	}


	/**
	 * The status is bound as text, so 2 becomes "2". The column's declared integer type gives it
	 * integer affinity, so SQLite compares the text as the number 2 and matches rows stored with
	 * status 2.
	 */
	public int countByStatus(SQLiteDatabase db, int status){
		Cursor cursor = db.query(TABLE_NAME, new String[]{KEY}, STATUS + "=?", new String[]{String.valueOf(status)}, null, null, null);
		int i = cursor.getCount();
		cursor.close();
		return i;
	}
}
