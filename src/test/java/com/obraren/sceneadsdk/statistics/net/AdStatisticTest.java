/*
 * Checks that AdStatisticController passes ad events to the Sensors Analytics SDK and ad errors to
 * the server. setUp starts the stub with a ThirdPartyStatistics, initialises SensorDataUtils, and
 * installs a track callback that records each event as its name, a space and its properties JSON.
 * The first test parses those properties back out of the recorded text. The second test reads the
 * error body that the stub recorded.
 */
package com.obraren.sceneadsdk.statistics.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.normevex.sim.sensors.SensorDataUtils;
import com.normevex.sim.xmad.ThirdPartyStatistics;
import com.obraren.sceneadsdk.base.common.ad.SceneAdRequest;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;
import testsupport.Await;
import testsupport.TestSdk;

@RunWith(RobolectricTestRunner.class)
public class AdStatisticTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Synchronized because the track callback may add from another thread while the test reads the
     * list.
     */
    private final List<String> tracked = Collections.synchronizedList(new ArrayList<>());
    private StubServer stub;

    @Before
    public void setUp() throws Exception {
        stub = TestSdk.start(new ThirdPartyStatistics());
        SensorDataUtils.INSTANCE.init(app);
        // Returning true lets the Sensors SDK go on tracking the event after it is recorded here.
        SensorsDataAPI.sharedInstance().setTrackEventCallBack((name, properties) -> {
            tracked.add(name + " " + properties);
            return true;
        });
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    @Test
    public void showAndClickReachTheAppsAnalyticsFlattened() throws Exception {
        AdStatisticController controller = AdStatisticController.getInstance(app);
        Map<String, Object> extra = new HashMap<>();
        extra.put("ad_unit", "u1");
        Map<String, Object> request = new HashMap<>();
        request.put("scene", "game");
        // The extra and request maps are expected to be flattened into the event's top-level
        // properties, next to adPlacement taken from the request's position 2002.
        controller.adShowed(new SceneAdRequest("2002"), "CSJ", "p1", 3, extra, request);
        controller.adClicked(new SceneAdRequest("2002"), "CSJ", "p1", 3, extra);
        controller.adInstall(2002, "CSJ", "p1", 3, extra);
        Await.until(() -> tracked.size() >= 2);

        String show = tracked.get(0);
        assertTrue(show, show.startsWith("scene_ad_show "));
        JSONObject props = new JSONObject(show.substring("scene_ad_show ".length()));
        assertEquals(2002, props.getInt("adPlacement"));
        assertEquals("u1", props.getString("ad_unit"));
        assertEquals("game", props.getString("scene"));
        assertTrue(props.has("ad_location"));
        assertTrue(!props.has("extraParam"));
        assertTrue(tracked.get(1).startsWith("scene_ad_click "));
        // Await only waited for two events, so the pause leaves time for a third one from the
        // install to arrive before the size is checked.
        Thread.sleep(200);
        // an install (operation 2) names no event, so nothing more is sent
        assertEquals(2, tracked.size());
    }

    @Test
    public void adErrorsReachTheServerUnderTheirOwnKeys() throws Exception {
        AdStatisticController.getInstance(app).adErrorStat(1, "CSJ", "2002", "p1", "no fill");
        // The stub keeps each ad error body it receives, and only the first one is checked.
        Await.until(() -> !stub.adErrors.isEmpty());
        JSONObject error = stub.adErrors.get(0);
        assertEquals("CSJ", error.getString("adPlatform"));
        assertEquals("2002", error.getString("adPosition"));
        assertEquals("no fill", error.getString("message"));
    }
}
