package testsupport;

import android.app.Application;
import android.provider.Settings;

import com.blankj.utilcode.util.Utils;
import com.obraren.sceneadsdk.adcore.core.SceneAdParams;
import com.obraren.sceneadsdk.adcore.core.SceneAdSdk;
import com.obraren.sceneadsdk.base.ServerSettings;
import com.obraren.sceneadsdk.base.common.statistics.IThirdPartyStatistics;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import stubserver.StubServer;

/**
 * Starts the stub server and initialises the SDK against it with the same ids in every test:
 * the SDK keeps its ad sources from the first init of the test JVM.
 */
public final class TestSdk {

    private TestSdk() {
    }

    public static StubServer start(IThirdPartyStatistics statistics) throws IOException {
        return startWith(params(statistics));
    }

    /** The ids every test uses, also what the app's own SDK init reads (AppContext) */
    private static void useTestIds() {
        ServerSettings.prdid = "10001";
        ServerSettings.csjAppId = "csj-app";
        ServerSettings.gdtAppId = "gdt-app";
    }

    public static SceneAdParams params(IThirdPartyStatistics statistics) {
        useTestIds();
        SceneAdParams params = new SceneAdParams();
        params.setPrdid(ServerSettings.prdid);
        params.setCsjAppId(ServerSettings.csjAppId);
        params.setGdtAppId(ServerSettings.gdtAppId);
        params.setDebug(true);
        params.setThirdPartyStatistics(statistics);
        return params;
    }

    public static StubServer startWith(SceneAdParams params) throws IOException {
        StubServer stub = startServer();
        SceneAdSdk.init(RuntimeEnvironment.getApplication(), params);
        return stub;
    }

    /** Starts the stub and points the app at it; the app inits the SDK itself */
    public static StubServer startServer() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        Utils.init(app);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        useTestIds();
        StubServer stub = StubServer.start();
        ServerSettings.pointAllHostsAt(stub.baseUrl());
        return stub;
    }
}
