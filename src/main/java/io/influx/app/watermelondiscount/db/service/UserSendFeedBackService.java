/*
 * Stores user feedback records under a string key through UserSendFeedBackDao. Every method
 * fetches the database from the DBHelper singleton except initTables, which receives it during
 * table setup. insertOrUpdate picks update or insert by counting rows with the record's key, and
 * countSend reports how many rows are in status 0 and in status 1.
 */
package io.influx.app.watermelondiscount.db.service;

import android.database.sqlite.SQLiteDatabase;

import io.influx.app.watermelondiscount.db.DBHelper;
import io.influx.app.watermelondiscount.db.dao.UserSendFeedBackDao;
import io.influx.app.watermelondiscount.model.UserSendFeedBack;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserSendFeedBackService {
    private UserSendFeedBackDao userSendFeedBackDao;

    public UserSendFeedBackService() {
        userSendFeedBackDao = new UserSendFeedBackDao();
    }

    public void initTables(SQLiteDatabase sqliteDatabase){
        userSendFeedBackDao.createTable(sqliteDatabase);
    }

    public void insertOrUpdate(UserSendFeedBack usf){
        SQLiteDatabase sqliteDatabase = DBHelper.getInstance().getReadableDatabase();
        // Counting and writing happen in one transaction. An exception is printed and not
        // rethrown, so endTransaction rolls the write back and the caller sees no error.
        sqliteDatabase.beginTransaction();
        try{
            int count = userSendFeedBackDao.countByKey(sqliteDatabase, usf.getKey());
            if (count > 0){
                userSendFeedBackDao.update(sqliteDatabase, usf);
            }else{
                userSendFeedBackDao.insert(sqliteDatabase, usf);
            }

            sqliteDatabase.setTransactionSuccessful();
        }catch (Exception e){
            e.printStackTrace();
        }
        sqliteDatabase.endTransaction();
    }

    public void deleteByKey(String key){
        SQLiteDatabase sqliteDatabase = DBHelper.getInstance().getReadableDatabase();
        userSendFeedBackDao.delete(sqliteDatabase, key);
    }

    public List<UserSendFeedBack> listAll(){
        SQLiteDatabase sqliteDatabase = DBHelper.getInstance().getReadableDatabase();
        return userSendFeedBackDao.listAll(sqliteDatabase);
    }

    public UserSendFeedBack getByKey(String key){
        SQLiteDatabase sqliteDatabase = DBHelper.getInstance().getReadableDatabase();
        return userSendFeedBackDao.getByKey(sqliteDatabase, key);
    }


    /**
     * Issues one count query per status and returns them under fixed names. For example, two rows
     * at 0 and none at 1 give {noSendCount=2, sendingCount=0}. Other status values are not
     * counted.
     */
    public Map<String,Integer> countSend(){
        SQLiteDatabase sqliteDatabase = DBHelper.getInstance().getReadableDatabase();
        int noSendCount = userSendFeedBackDao.countByStatus(sqliteDatabase, 0);
        int sendingCount = userSendFeedBackDao.countByStatus(sqliteDatabase, 1);
        Map<String,Integer> m = new HashMap<>();
        m.put("noSendCount", noSendCount);
        m.put("sendingCount", sendingCount);
        return m;
    }
}
