/*
 * Process-wide SQLiteOpenHelper for "one_discount.db" at version 2, built from BaseApplication's
 * instance and reached only through getInstance because the constructor is private. A new database
 * gets its tables from four services' initTables calls. An upgrade reruns the same four calls,
 * each guarded separately.
 */
package io.influx.app.watermelondiscount.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import io.influx.app.watermelondiscount.db.service.CommunitySendTopicService;
import io.influx.app.watermelondiscount.db.service.LotteryCartService;
import io.influx.app.watermelondiscount.db.service.UserReadMsgHistoryService;
import io.influx.app.watermelondiscount.db.service.UserSendFeedBackService;
import io.influx.library.influxbase.BaseApplication;

public class DBHelper extends SQLiteOpenHelper {

    public final static String DB_NAME = "one_discount.db";

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade for existing databases the next
     * time they are opened.
     */
    public final static int DB_VERSION = 2;

    /**
     * The singleton is created lazily. Because getInstance is synchronized, concurrent first calls
     * build only one helper.
     */
    private static DBHelper dBHelper = null;

    public static synchronized DBHelper getInstance() {
        if (dBHelper == null) {
            dBHelper = new DBHelper(BaseApplication.getInstance());
        }
        return dBHelper;
    }

    private DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqliteDatabase) {
        // The four services are created here only to call initTables on the database passed in.
        // Unlike in onUpgrade, an exception from any of them propagates, and SQLiteOpenHelper then
        // does not commit the creation.
        CommunitySendTopicService csts = new CommunitySendTopicService();
        LotteryCartService lcs = new LotteryCartService();
        UserSendFeedBackService usfs = new UserSendFeedBackService();
        UserReadMsgHistoryService urmhs = new UserReadMsgHistoryService();

        csts.initTables(sqliteDatabase);
        lcs.initTables(sqliteDatabase);
        usfs.initTables(sqliteDatabase);
        urmhs.initTables(sqliteDatabase);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqliteDatabase, int oldVersion, int newVersion) {

        // newVersion is at most DB_VERSION (2), so every upgrade takes this branch. Each service
        // creates its table in its own try, so an exception (the table exists) is discarded and
        // does not stop the next.
        if(newVersion > 1){
            try{
                CommunitySendTopicService csts = new CommunitySendTopicService();
                csts.initTables(sqliteDatabase);
            }catch(Exception e){

            }

            try{
                LotteryCartService lcs = new LotteryCartService();
                lcs.initTables(sqliteDatabase);
            }catch(Exception e){

            }

            try{
                UserSendFeedBackService usfs = new UserSendFeedBackService();
                usfs.initTables(sqliteDatabase);
            }catch(Exception e){

            }

            try{
                UserReadMsgHistoryService urmhs = new UserReadMsgHistoryService();
                urmhs.initTables(sqliteDatabase);
            }catch(Exception e){

            }
        }

    }
}
