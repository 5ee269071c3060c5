/*
 * Keeps the local lottery cart table in step through LotteryCartDao, and every call except
 * initTables takes the database from the DBHelper singleton. Rows are matched by the item's id:
 * insertOrUpdate counts by getId, and addOne passes that same id to getByKey. The multi-step
 * changes (upsert, addOne, checkAll) each run inside a transaction. Single DAO calls such as
 * deleteAll and updateCountById run without one.
 */
package io.influx.app.watermelondiscount.db.service;

import android.database.sqlite.SQLiteDatabase;

import io.influx.app.watermelondiscount.db.DBHelper;
import io.influx.app.watermelondiscount.db.dao.LotteryCartDao;
import io.influx.app.watermelondiscount.model.LotteryCartBean;

import java.util.List;

public class LotteryCartService {
    private LotteryCartDao lotteryCartDao;
    public LotteryCartService(){
        lotteryCartDao = new LotteryCartDao();
    }

    public void initTables(SQLiteDatabase sqliteDatabase){
        lotteryCartDao.createTable(sqliteDatabase);
    }

    public void insertOrUpdate(LotteryCartBean lcb){
        SQLiteDatabase sqliteDatabase = DBHelper.getInstance().getReadableDatabase();
        // An exception is printed and swallowed. endTransaction then runs without
        // setTransactionSuccessful and rolls back, so the stored row is unchanged and the caller
        // is not told.
        sqliteDatabase.beginTransaction();
        try{
            int count = lotteryCartDao.countById(sqliteDatabase, lcb.getId());
            if (count > 0){
                lotteryCartDao.update(sqliteDatabase, lcb);
            }else{
                lotteryCartDao.insert(sqliteDatabase, lcb);
            }

            sqliteDatabase.setTransactionSuccessful();
        }catch (Exception e){
            e.printStackTrace();
        }
        sqliteDatabase.endTransaction();
    }

    public void deleteByKey(String key){
        SQLiteDatabase sqliteDatabase = DBHelper.getInstance().getReadableDatabase();
        lotteryCartDao.delete(sqliteDatabase, key);
    }

    public List<LotteryCartBean> listAll(){
        SQLiteDatabase sqliteDatabase = DBHelper.getInstance().getReadableDatabase();
        return lotteryCartDao.listAll(sqliteDatabase);
    }

    public LotteryCartBean getByKey(String key){
        SQLiteDatabase sqliteDatabase = DBHelper.getInstance().getReadableDatabase();
        return lotteryCartDao.getByKey(sqliteDatabase, key);
    }

    /**
     * Sets the stored count to the given value outright rather than adding to it. For example, a
     * stored 2 with count 5 becomes 5.
     */
    public void updateCountById(String id,int count){
        SQLiteDatabase sqliteDatabase = DBHelper.getInstance().getReadableDatabase();
        lotteryCartDao.updateCountById(sqliteDatabase,id,count);
    }

    /**
     * Adds one unit of this item. A new item is inserted with count 1, overwriting whatever count
     * lcb carried. An existing row keeps its stored fields and only its count rises, e.g. a stored
     * 2 becomes 3. Returns false when the change could not be stored; it is rolled back then.
     */
    public boolean addOne(LotteryCartBean lcb){
        SQLiteDatabase sqliteDatabase = DBHelper.getInstance().getReadableDatabase();
        sqliteDatabase.beginTransaction();
        try{
            LotteryCartBean bean = lotteryCartDao.getByKey(sqliteDatabase, lcb.getId());
            if (bean == null){
                lcb.setCount(1);
                lotteryCartDao.insert(sqliteDatabase, lcb);
            }else{
                bean.setCount(bean.getCount()+1);
                lotteryCartDao.update(sqliteDatabase, bean);
            }

            sqliteDatabase.setTransactionSuccessful();
        }catch (Exception e){
            e.printStackTrace();
            // The transaction must be closed here because the return skips the endTransaction
            // below. Since setTransactionSuccessful was not reached, closing it rolls back.
            sqliteDatabase.endTransaction();
            return false;
        }
        sqliteDatabase.endTransaction();
        return true;
    }

    /**
     * Replaces the whole cart with lcbList: all rows are cleared, then each bean is inserted. The
     * delete and the inserts share one transaction, so a failing insert restores the old rows. An
     * empty list leaves the table empty.
     */
    public void checkAll(List<LotteryCartBean> lcbList){
        SQLiteDatabase sqliteDatabase = DBHelper.getInstance().getReadableDatabase();
        sqliteDatabase.beginTransaction();
        try{
            lotteryCartDao.deleteAll(sqliteDatabase);
            for (LotteryCartBean lcb : lcbList){
                lotteryCartDao.insert(sqliteDatabase,lcb);
            }

            sqliteDatabase.setTransactionSuccessful();
        }catch (Exception e){
            e.printStackTrace();
        }
        sqliteDatabase.endTransaction();
    }

    public void deleteAll(){
        SQLiteDatabase sqliteDatabase = DBHelper.getInstance().getReadableDatabase();
        lotteryCartDao.deleteAll(sqliteDatabase);
    }

    public long getTotalCost(){
        SQLiteDatabase sqliteDatabase = DBHelper.getInstance().getReadableDatabase();
        return lotteryCartDao.getTotalCost(sqliteDatabase);
    }
}
