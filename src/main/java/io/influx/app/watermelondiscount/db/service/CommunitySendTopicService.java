/*
 * Stores community topic records under a string key through CommunitySendTopicDao. Every method
 * except initTables fetches the database from the DBHelper singleton; initTables is handed the
 * database during setup. insertOrUpdate chooses between update and insert by counting rows with
 * the record's key, and countSend reports how many rows are in status 0 and in status 1.
 */
package io.influx.app.watermelondiscount.db.service;

import android.database.sqlite.SQLiteDatabase;

import io.influx.app.watermelondiscount.db.DBHelper;
import io.influx.app.watermelondiscount.db.dao.CommunitySendTopicDao;
import io.influx.app.watermelondiscount.model.CommunitySendTopic;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommunitySendTopicService {
    private CommunitySendTopicDao communitySendTopicDao;

    public CommunitySendTopicService() {
        communitySendTopicDao = new CommunitySendTopicDao();
    }

    public void initTables(SQLiteDatabase sqliteDatabase){
        communitySendTopicDao.createTable(sqliteDatabase);
    }

    public void insertOrUpdate(CommunitySendTopic cst){
        SQLiteDatabase sqliteDatabase = DBHelper.getInstance().getReadableDatabase();
        // The count and the write share one transaction, so both see the same rows. An exception
        // is printed and swallowed: endTransaction then rolls the write back, and the caller is
        // not told.
        sqliteDatabase.beginTransaction();
        try{
            int count = communitySendTopicDao.countByKey(sqliteDatabase, cst.getKey());
            if (count > 0){
                communitySendTopicDao.update(sqliteDatabase, cst);
            }else{
                communitySendTopicDao.insert(sqliteDatabase, cst);
            }

            sqliteDatabase.setTransactionSuccessful();
        }catch (Exception e){
            e.printStackTrace();
        }
        sqliteDatabase.endTransaction();
    }

    public void deleteByKey(String key){
        SQLiteDatabase sqliteDatabase = DBHelper.getInstance().getReadableDatabase();
        communitySendTopicDao.delete(sqliteDatabase, key);
    }

    public List<CommunitySendTopic> listAll(){
        SQLiteDatabase sqliteDatabase = DBHelper.getInstance().getReadableDatabase();
        return communitySendTopicDao.listAll(sqliteDatabase);
    }

    public CommunitySendTopic getByKey(String key){
        SQLiteDatabase sqliteDatabase = DBHelper.getInstance().getReadableDatabase();
        return communitySendTopicDao.getByKey(sqliteDatabase, key);
    }


    /**
     * Runs one count per status and stores them under fixed keys. For example, three rows at
     * status 0 and one at status 1 give {noSendCount=3, sendingCount=1}. Rows with any other
     * status are in neither number.
     */
    public Map<String,Integer> countSend(){
        SQLiteDatabase sqliteDatabase = DBHelper.getInstance().getReadableDatabase();
        int noSendCount = communitySendTopicDao.countByStatus(sqliteDatabase, 0);
        int sendingCount = communitySendTopicDao.countByStatus(sqliteDatabase, 1);
        Map<String,Integer> m = new HashMap<>();
        m.put("noSendCount", noSendCount);
        m.put("sendingCount", sendingCount);
        return m;
    }
}
