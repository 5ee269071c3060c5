/*
 * Records which messages each user has read, through UserReadMsgHistoryDao, and every call except
 * initTables takes the database from the DBHelper singleton. Writes are keyed upserts: a count by
 * the record's key decides between update and insert. insert handles one record, and
 * insertOrUpdateAll handles a whole list in a single transaction. Reads and deletes are scoped by
 * user id, with system and personal messages handled separately where the DAO offers it.
 */
package io.influx.app.watermelondiscount.db.service;

import android.database.sqlite.SQLiteDatabase;

import io.influx.app.watermelondiscount.db.DBHelper;
import io.influx.app.watermelondiscount.db.dao.UserReadMsgHistoryDao;
import io.influx.app.watermelondiscount.model.UserReadMsgHistory;

import java.util.List;

public class UserReadMsgHistoryService {
    private UserReadMsgHistoryDao userReadMsgHistoryDao;
    public UserReadMsgHistoryService(){
        userReadMsgHistoryDao = new UserReadMsgHistoryDao();
    }

    public void initTables(SQLiteDatabase sqliteDatabase){
        userReadMsgHistoryDao.createTable(sqliteDatabase);
    }

    /**
     * A key that already has a row goes to update rather than insert. Errors are printed and
     * swallowed, and the write is rolled back.
     */
    public void insert(UserReadMsgHistory urmh){
        SQLiteDatabase sqliteDatabase = DBHelper.getInstance().getReadableDatabase();
        sqliteDatabase.beginTransaction();
        try{
            int count = userReadMsgHistoryDao.countByKey(sqliteDatabase, urmh.getKey());
            if (count > 0){
                userReadMsgHistoryDao.update(sqliteDatabase, urmh);
            }else{
                userReadMsgHistoryDao.insert(sqliteDatabase, urmh);
            }

            sqliteDatabase.setTransactionSuccessful();
        }catch (Exception e){
            e.printStackTrace();
        }
        sqliteDatabase.endTransaction();
    }

    public void insertOrUpdateAll(List<UserReadMsgHistory> urmhs){
        SQLiteDatabase sqliteDatabase = DBHelper.getInstance().getReadableDatabase();
        // One transaction covers the whole list. If any record throws, every earlier write in the
        // loop is rolled back too, and an empty list commits nothing.
        sqliteDatabase.beginTransaction();
        try{
            for (UserReadMsgHistory urmh: urmhs){
                int count = userReadMsgHistoryDao.countByKey(sqliteDatabase, urmh.getKey());
                if (count > 0){
                    userReadMsgHistoryDao.update(sqliteDatabase, urmh);
                }else{
                    userReadMsgHistoryDao.insert(sqliteDatabase, urmh);
                }
            }


            sqliteDatabase.setTransactionSuccessful();
        }catch (Exception e){
            e.printStackTrace();
        }
        sqliteDatabase.endTransaction();
    }

    /**
     * Removes one read record, for message mid of user uid, without a transaction.
     */
    public void deleteOneMsg(String uid,String mid){
        SQLiteDatabase sqliteDatabase = DBHelper.getInstance().getReadableDatabase();
        userReadMsgHistoryDao.deleteOneMsg(sqliteDatabase, uid, mid);
    }

    public void deleteAllMsg(String uid){
        SQLiteDatabase sqliteDatabase = DBHelper.getInstance().getReadableDatabase();
        userReadMsgHistoryDao.deleteAllMsg(sqliteDatabase, uid);
    }

    public void deletePersonalMsg(String uid){
        SQLiteDatabase sqliteDatabase = DBHelper.getInstance().getReadableDatabase();
        userReadMsgHistoryDao.deletePersonalMsg(sqliteDatabase, uid);
    }

    public List<String> hasReadSystemMsgId(String uid){
        SQLiteDatabase sqliteDatabase = DBHelper.getInstance().getReadableDatabase();
        return userReadMsgHistoryDao.hasReadSystemMsgId(sqliteDatabase,uid);
    }

    public List<String> hasReadPersonalMsgId(String uid){
        SQLiteDatabase sqliteDatabase = DBHelper.getInstance().getReadableDatabase();
        return userReadMsgHistoryDao.hasReadPersonalMsgId(sqliteDatabase,uid);
    }

    public List<String> hasReadMsgId(String uid){
        SQLiteDatabase sqliteDatabase = DBHelper.getInstance().getReadableDatabase();
        return userReadMsgHistoryDao.hasReadMsgId(sqliteDatabase,uid);
    }


    /**
     * Unlike the id lookups above, this returns the full records of the user's read system
     * messages.
     */
    public List<UserReadMsgHistory> hasReadSystemMsgInfo(String uid){
        SQLiteDatabase sqliteDatabase = DBHelper.getInstance().getReadableDatabase();
        return userReadMsgHistoryDao.hasReadSystemMsgInfo(sqliteDatabase,uid);
    }
}
