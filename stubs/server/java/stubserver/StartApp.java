package stubserver;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.provider.Settings;

import com.normevex.sim.ui.activity.TransferActivity;
import com.normevex.sim.ui.activity.UnityPlayerActivity;
import com.obraren.sceneadsdk.base.ServerSettings;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.time.Duration;
import java.util.Iterator;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The start: runs the app under Robolectric (its host here) against the back-end stub. It
 * launches TransferActivity in AppContext, lets the launch flow reach the game screen, plays the
 * game's part with a few request()/getConfig() calls, and prints each screen, each request the
 * stub got and each message sent to Unity.
 * Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer stub = StubServer.start();
        ServerSettings.pointAllHostsAt(stub.baseUrl());
        Application app = RuntimeEnvironment.getApplication();
        print("app " + app.getClass().getName() + ", stub server at " + stub.baseUrl());
        // the user grants what the launcher asks for; the device has what the host lacks: the
        // install-time network permission, a Wi-Fi network and an Android id
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_NETWORK_STATE);
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), wifi);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f1c2a9e3b7d4c60");

        Activity launcher = Robolectric.buildActivity(TransferActivity.class, new Intent(app, TransferActivity.class)).setup().get();
        print("screen TransferActivity");
        waitFor(() -> shadowOf(launcher).peekNextStartedActivity() != null);
        Intent next = shadowOf(launcher).getNextStartedActivity();
        UnityPlayerActivity game = Robolectric.buildActivity(UnityPlayerActivity.class, next).setup().get();
        print("screen " + next.getComponent().getShortClassName());

        // the game's part
        game.request("{\"type\":0,\"listenerGOName\":\"GameRoot\"}");
        for (int type = 0; type < 4; type++) {
            print("getConfig(" + type + ") = " + game.getConfig(type));
        }
        game.request("{\"type\":2,\"eventId\":\"level_up\",\"key\":\"level\",\"value\":\"2\"}");
        game.request("{\"type\":5,\"rewardType\":0}");
        waitFor(() -> UnityPlayer.getSentMessages().contains("GameRoot.OnRewardAd({\"status\":2})"));
        game.request("{\"type\":6}");
        waitFor(() -> UnityPlayer.getSentMessages().contains("GameRoot.OnForceAd({\"status\":2})"));
        game.request("{\"type\":10}");
        Intent page = shadowOf(game).getNextStartedActivity();
        print("screen " + page.getComponent().getShortClassName() + " " + page.getStringExtra("h5Url"));

        // SensorsData stores the events on its own thread, then sends what it holds when flushed
        waitFor(() -> {
            SensorsDataAPI.sharedInstance().flush();
            String events = stub.calls("/sa").toString();
            return events.contains("\"level_up\"") && events.contains("\"scene_ad_show\"");
        });

        print("requests the stub got:");
        for (StubServer.Call call : stub.calls("/")) {
            print("  " + abbreviate(call.toString()));
        }
        print("events the stub got under /sa, with their own properties (SensorsData's preset $ ones left out):");
        for (StubServer.Call call : stub.calls("/sa")) {
            JSONArray events = (JSONArray) call.data;
            for (int i = 0; i < events.length(); i++) {
                JSONObject properties = events.getJSONObject(i).getJSONObject("properties");
                JSONObject own = new JSONObject();
                for (Iterator<String> keys = properties.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    if (!key.startsWith("$")) {
                        own.put(key, properties.get(key));
                    }
                }
                print("  " + events.getJSONObject(i).getString("event") + " " + abbreviate(own.toString()));
            }
        }
        print("messages to Unity:");
        for (String message : UnityPlayer.getSentMessages()) {
            print("  " + message);
        }
        stub.stop();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("the app did not get there in time");
            }
            // lets posted work and timers (the first launch waits 1 s) run
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    private static String abbreviate(String text) {
        return text.length() > 300 ? text.substring(0, 300) + "..." : text;
    }

    private static void print(String line) {
        System.out.println("[start] " + line);
    }
}
