/*
 * Checks how statistic events pass through the SQLite stat table that StatCacheNetController
 * fills: each doStatistics call stores a row, twenty pending rows go out as one POST to the stub's
 * /api/sensor/event, and a timer sends a smaller batch. A later controller construction deletes
 * uploaded rows, or resets failed ones and sends them again. Each test starts the stub and SDK
 * through TestSdk, empties the table, then runs the main looper with Await until the row flags
 * reach the expected counts.
 */
package com.obraren.sceneadsdk.statistics.cache;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.os.Looper;

import androidx.sqlite.db.SupportSQLiteDatabase;

import com.obraren.sceneadsdk.base.ServerSettings;
import com.obraren.sceneadsdk.statistics.cache.net.StatCacheNetController;
import com.obraren.sceneadsdk.statistics.cache.repository.StatDao;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import stubserver.StubServer;
import testsupport.Await;
import testsupport.TestSdk;

@RunWith(RobolectricTestRunner.class)
public class StatCacheTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer stub;

    @Before
    public void setUp() throws Exception {
        stub = TestSdk.start(null);
        // the table is shared with the SDK's own events (e.g. from its init): start from none
        SupportSQLiteDatabase db = StatDao.getInstanceDatabase().getOpenHelper().getWritableDatabase();
        // One DELETE is not enough when rows are still being written in the background, so the
        // loop deletes, waits 300 ms and repeats until count finds no matching rows.
        do {
            db.execSQL("DELETE FROM stat");
            Thread.sleep(300);
        } while (count("1 = 1") > 0);
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    /**
     * Counts rows whose eventName matches 'event_%' and that meet the given SQL condition, which
     * is pasted in as text; "1 = 1" counts every such row.
     */
    private static int count(String where) {
        try (Cursor cursor = StatDao.getInstanceDatabase().getOpenHelper()
                .getReadableDatabase().query("SELECT COUNT(*) FROM stat WHERE eventName LIKE 'event_%' AND " + where)) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }

    /**
     * Event i is named event_i with params {"n": i}, so uploaded events can be matched to the
     * order they were sent.
     */
    private static void send(StatCacheNetController controller, int events) throws Exception {
        for (int i = 0; i < events; i++) {
            controller.doStatistics("event_" + i, new JSONObject().put("n", i));
        }
    }

    @Test
    public void twentyEventsGoInOneBatchAndAreMarkedUploaded() throws Exception {
        StatCacheNetController controller = new StatCacheNetController(app);
        send(controller, 19);
        // Nineteen rows wait with uploadEnable = 0 and no request has gone out, because the batch
        // of twenty is not yet full.
        Await.until(() -> count("uploadEnable = 0") == 19);
        assertEquals(0, stub.calls("/api/sensor/event").size());

        // The twentieth event fills the batch: one request carries all 20 in send order, and every
        // row gets uploadSuccess = 1.
        send(controller, 1);
        Await.until(() -> count("uploadSuccess = 1") == 20);
        assertEquals(1, stub.calls("/api/sensor/event").size());
        assertEquals(20, stub.sensorEvents.size());
        JSONObject first = stub.sensorEvents.get(0);
        assertEquals("event_0", first.getString("eventName"));
        assertEquals(0, first.getJSONObject("params").getInt("n"));

        // the next start deletes the uploaded rows
        new StatCacheNetController(app);
        Await.until(() -> count("1 = 1") == 0);
    }

    @Test
    public void fewerThanTwentyGoWhenTheTimerFires() throws Exception {
        StatCacheNetController controller = new StatCacheNetController(app);
        send(controller, 3);
        Await.until(() -> count("uploadEnable = 0 AND uploadSuccess = 0") == 3);
        // Moves the main looper's clock 16 seconds ahead so a delayed upload posted there runs,
        // although the three rows never fill a batch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        Await.until(() -> count("uploadSuccess = 1") == 3);
        assertEquals(3, stub.sensorEvents.size());
    }

    @Test
    public void aFailedUploadStaysInUploadUntilTheNextStart() throws Exception {
        // The /down path makes the upload fail: the rows keep uploadEnable = 1 with uploadSuccess
        // = 0 instead of going back to waiting.
        ServerSettings.sensorsHost = stub.baseUrl() + "/down";
        StatCacheNetController controller = new StatCacheNetController(app);
        send(controller, 20);
        Await.until(() -> count("uploadEnable = 1") == 20);
        assertEquals(0, count("uploadEnable = 0"));
        assertEquals(0, count("uploadSuccess = 1"));

        // the next start resets them and sends them again
        ServerSettings.sensorsHost = stub.baseUrl();
        new StatCacheNetController(app);
        Await.until(() -> count("uploadSuccess = 1") == 20);
    }
}
