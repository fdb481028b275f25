package stubserver;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.normevex.sim.ui.activity.TransferActivity;
import com.normevex.sim.ui.activity.UnityPlayerActivity;
import com.obraren.sceneadsdk.base.ServerSettings;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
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
        // the user grants what the launcher asks for
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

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

        print("requests the stub got:");
        for (StubServer.Call call : stub.calls("/")) {
            print("  " + abbreviate(call.toString()));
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
