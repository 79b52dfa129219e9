package com.lanrodex.xcxxl.jw2;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The analytics event. The analytics SDK keeps the first Application it meets in static state, so
 * this runs in a JVM of its own (one fork a test class), as a device runs one Application a process.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Test
    public void analyticsEventIsRecordedBySdk() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        new MainApplication.AddStringTask().execute();
        ActivityController<XcXxlActivity> controller = Robolectric.buildActivity(XcXxlActivity.class).setup();
        ShadowLooper.idleMainLooper();
        XcXxlActivity.clickAgentOnEvent("level_up", "3");
        controller.pause().stop();
        int recorded = 0;
        for (int i = 0; i < 50 && recorded == 0; i++) {
            Thread.sleep(100);
            try (SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("ua.db").getPath(), null, 0);
                 Cursor cursor = db.rawQuery("select count(*) from __et where __e = ?", new String[] {"level_up"})) {
                cursor.moveToFirst();
                recorded = cursor.getInt(0);
            } catch (SQLiteException notYetWritten) {
                recorded = 0;
            }
        }
        assertEquals(1, recorded);
    }
}
