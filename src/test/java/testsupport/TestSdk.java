package testsupport;

import android.app.Activity;
import android.app.Application;
import android.provider.Settings;

import com.blankj.utilcode.util.Utils;
import com.obraren.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.obraren.sceneadsdk.adcore.ad.loader.AdLoader;
import com.obraren.sceneadsdk.adcore.ad.loader.AdLoaderFactory;
import com.obraren.sceneadsdk.adcore.ad.loader.ParameterAdLoaderStratifyGroup;
import com.obraren.sceneadsdk.adcore.core.AdWorker;
import com.obraren.sceneadsdk.adcore.core.AdWorkerParams;
import com.obraren.sceneadsdk.adcore.core.IAdListener;
import com.obraren.sceneadsdk.adcore.core.SceneAdParams;
import com.obraren.sceneadsdk.adcore.core.SceneAdSdk;
import com.obraren.sceneadsdk.adcore.core.SourceManager;
import com.obraren.sceneadsdk.base.ServerSettings;
import com.obraren.sceneadsdk.base.common.ad.SceneAdRequest;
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

    /** The parameter of a layer built by hand for the position */
    public static ParameterAdLoaderStratifyGroup layerParameter(Activity activity, String position, IAdListener listener) {
        ParameterAdLoaderStratifyGroup parameter = new ParameterAdLoaderStratifyGroup();
        parameter.setTargetWorker(new AdWorker(activity, new SceneAdRequest(position), new AdWorkerParams()));
        parameter.setAdPositionID(position);
        parameter.setContext(activity);
        parameter.setListener(listener);
        return parameter;
    }

    /** A loader for the position, made by the factory */
    public static AdLoader loader(Activity activity, IAdListener listener, String position, String platform, String adId,
                                  int property, Double thirdEcpm) {
        PositionConfigBean.PositionConfigItem item = new PositionConfigBean.PositionConfigItem();
        item.setAdPlatform(platform);
        item.setAdId(adId);
        item.setAdType(6);
        item.setProperty(property);
        item.setThirdEcpm(thirdEcpm);
        return AdLoaderFactory.createLoader(activity, SourceManager.getInstance().getAdSource(platform), item, listener,
                new AdWorkerParams(), position);
    }
}
