package app.database;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** navi.db of a version before 38 gets the destination history and my-route tables when the app opens it. */
@RunWith(RobolectricTestRunner.class)
public class NaviDatabaseTest {

    @Test
    public void anOlderDatabaseGainsTheTablesOfVersion38() {
        Context app = RuntimeEnvironment.getApplication();
        File file = app.getDatabasePath("navi.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.setVersion(37);
        old.close();

        Cursor tables = new NaviDatabase(app).getReadableDb().query("sqlite_master", new String[] {"name"},
                "type = 'table' AND name IN (?, ?)", new String[] {"destination_history_secure", MyRouteTable.TABLE_NAME},
                null, null, null);
        assertEquals(2, tables.getCount());
    }
}
