package io.influx.app.watermelondiscount;

import io.influx.app.watermelondiscount.db.DBHelper;

import java.lang.reflect.Field;

import org.junit.Before;

/**
 * Base of the user-area tests that read or write the app's database (read messages, the feedback
 * queue): its singleton outlives a test, so each test gets a new one on a new file.
 */
public abstract class UserWithServer extends WithServer {

    @Before
    public void freshDatabase() throws Exception {
        Field helper = DBHelper.class.getDeclaredField("dBHelper");
        helper.setAccessible(true);
        if (helper.get(null) != null)
            ((DBHelper) helper.get(null)).close();
        helper.set(null, null);
    }
}
