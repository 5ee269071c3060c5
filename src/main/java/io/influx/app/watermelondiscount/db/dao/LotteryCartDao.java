/*
 * Keeps a cart of lottery entries in a local SQLite table, one row per id holding a period and a
 * count. Every method works on the SQLiteDatabase passed in and keeps nothing between calls.
 * countById tells whether an id is present, which decides between insert and update or
 * updateCountById; getTotalCost sums the counts, and deleteAll empties the cart.
 */
package io.influx.app.watermelondiscount.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import io.influx.app.watermelondiscount.model.LotteryCartBean;

import java.util.ArrayList;
import java.util.List;

public class LotteryCartDao {
	private static final String TABLE_NAME = "lottery_cart";

	private static final String ID = "id";
	private static final String PERIOD = "period";
	private static final String COUNT = "count";

	/**
	 * Plain create table, so running createTable a second time on the same database throws.
	 */
	private static final String SQL_CREATE_TABLE = "create table " + TABLE_NAME
			+ "("
			+ "  " + ID + " varchar[255] primary key,"
			+ "  " + PERIOD + " varchar[255],"
			+ "  " + COUNT + " integer[5]) ";

	public void createTable(SQLiteDatabase db){
		db.execSQL(SQL_CREATE_TABLE);
	}

	/**
	 * An id already present breaks the primary key and the insert fails, leaving the existing row
	 * and its count untouched.
	 */
	public void insert(SQLiteDatabase db, LotteryCartBean lcb){
		ContentValues contentValues = new ContentValues();
		contentValues.put(ID, lcb.getId());
		contentValues.put(PERIOD, lcb.getPeriod());
		contentValues.put(COUNT, lcb.getCount());
		db.insert(TABLE_NAME, null, contentValues);
	}

	/**
	 * Changes the period and count of the row with this id; the id only selects the row, and an
	 * unknown id changes nothing.
	 */
	public void update(SQLiteDatabase db, LotteryCartBean lcb){
		ContentValues contentValues = new ContentValues();
		contentValues.put(PERIOD, lcb.getPeriod());
		contentValues.put(COUNT, lcb.getCount());
		db.update(TABLE_NAME, contentValues, ID + "=?", new String[]{lcb.getId()});
	}

	public void delete(SQLiteDatabase db, String id){
		db.delete(TABLE_NAME, ID + "=?", new String[]{id});
	}

	/**
	 * Returns null when no row has the id, and otherwise the single matching row, since id is the
	 * primary key.
	 */
	public LotteryCartBean getByKey(SQLiteDatabase db, String id){
		Cursor cursor = db.query(TABLE_NAME, null, ID + "=?", new String[]{id}, null, null, null);
		LotteryCartBean lcb = null;
		if(cursor != null && cursor.getCount() > 0){
			cursor.moveToFirst();
			lcb = new LotteryCartBean();
			lcb.setId(cursor.getString(cursor.getColumnIndex(ID)));
			lcb.setPeriod(cursor.getString(cursor.getColumnIndex(PERIOD)));
			lcb.setCount(cursor.getInt(cursor.getColumnIndex(COUNT)));
		}
		cursor.close();
		return lcb;
	}

	public List<LotteryCartBean> listAll(SQLiteDatabase db){
		Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
		List<LotteryCartBean> cstList = new ArrayList<LotteryCartBean>();
		while(cursor.moveToNext()){
			LotteryCartBean lcb = new LotteryCartBean();
			lcb.setId(cursor.getString(cursor.getColumnIndex(ID)));
			lcb.setPeriod(cursor.getString(cursor.getColumnIndex(PERIOD)));
			lcb.setCount(cursor.getInt(cursor.getColumnIndex(COUNT)));
			cstList.add(lcb);
		}
		cursor.close();
		return cstList;
	}

	public int countById(SQLiteDatabase db, String id){
		Cursor cursor = db.query(TABLE_NAME, new String[]{ID}, ID + "=?", new String[]{id}, null, null, null);
		int i = cursor.getCount();
		cursor.close();
		return i;
	}


	/**
	 * Sets only the count column and leaves period as stored. The count is replaced, not added to,
	 * so raising 2 by 1 means passing 3.
	 */
	public void updateCountById(SQLiteDatabase db, String id, int count){
		ContentValues contentValues = new ContentValues();
		contentValues.put(COUNT, count);
		db.update(TABLE_NAME, contentValues, ID + "=?", new String[]{id});
	}

	/**
	 * A null where clause deletes every row in the table.
	 */
	public void deleteAll(SQLiteDatabase db) {
		db.delete(TABLE_NAME, null, null);
	}

	/**
	 * An aggregate without GROUP BY returns exactly one row, so moveToFirst lands on it and column
	 * 0 holds the sum; for example, rows with counts 3 and 5 give 8.
	 */
	public long getTotalCost(SQLiteDatabase db) {
		long i = 0;
		String sql="select sum(count) from lottery_cart";
		Cursor cursor =  db.rawQuery(sql, null);
		if (cursor != null){
			cursor.moveToFirst();
			i = cursor.getLong(0);
			cursor.close();
		}
		return i;
	}
}
