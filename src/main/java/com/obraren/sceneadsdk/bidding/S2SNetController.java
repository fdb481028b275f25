/*
 * Builds a bid-token request for one ad slot from the app, screen, network and device identifiers.
 * It serializes that request with fastjson and posts it to a commerce endpoint through
 * SecurityNetRequest. The JSON reply is parsed into S2SResultResponse and handed to the caller's
 * listener. One shared instance is created lazily by a holder class and bound to the SDK
 * application context.
 */
package com.obraren.sceneadsdk.bidding;

import android.os.Build;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.obraren.sceneadsdk.adcore.core.SceneAdSdk;
import com.obraren.sceneadsdk.base.net.BaseNetController;
import com.obraren.sceneadsdk.base.net.ICommonRequestListener;
import com.obraren.sceneadsdk.base.net.NetSeverUtils;
import com.obraren.sceneadsdk.base.net.SecurityNetRequest;
import com.obraren.sceneadsdk.base.utils.device.Machine;
import com.obraren.sceneadsdk.bidding.entry.S2SRequest;
import com.obraren.sceneadsdk.bidding.entry.S2SResultResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class S2SNetController extends BaseNetController {

    public static S2SNetController getInstance() {
        return InnerS2SNetController.S_2_S_NET_CONTROLLER;
    }

    private S2SNetController() {
        super(SceneAdSdk.getApplication());
    }

    @Override
    protected String getFunName() {
        return null;
    }

    /**
     * appId becomes app.id, tagId becomes imp.tagid and buyerId becomes ext.buyer_id.
     * The listener must be non-null, because both callbacks call it directly.
     */
    public final void requestS2SBiddingToken(String appId, String tagId, String buyerId
            , ICommonRequestListener<S2SResultResponse> listener) {
        S2SRequest request = new S2SRequest();

        S2SRequest.Imp imp = new S2SRequest.Imp();
        {
            imp.bidfloorcur = "CNY";
            S2SRequest.Imp.Video video = new S2SRequest.Imp.Video();
            {
                // The video size uses the app's usable screen area, while the device fields below
                // use the full physical screen size.
                video.h = ScreenUtils.getAppScreenHeight();
                video.w = ScreenUtils.getAppScreenWidth();
            }
            imp.video = video;
            imp.tagid = tagId;
        }
        List<S2SRequest.Imp> impList = new ArrayList<>();
        impList.add(imp);
        request.imp = impList;

        S2SRequest.App app = new S2SRequest.App();
        {
            app.id = appId;
            app.bundle = AppUtils.getAppPackageName();
            app.name = AppUtils.getAppName();
        }
        request.app = app;

        S2SRequest.Device device = new S2SRequest.Device();
        {
            device.ua = Machine.getUserAgentWeb();
            device.h = ScreenUtils.getScreenHeight();
            device.w = ScreenUtils.getScreenWidth();
            NetworkUtils.NetworkType networkType = NetworkUtils.getNetworkType();
            // This maps to the connection codes documented on Device.connectiontype. Code 3
            // (cellular, unknown type) is never produced, so any other network type, for example
            // 5G or none, is sent as 0.
            if (networkType == NetworkUtils.NetworkType.NETWORK_ETHERNET) {
                device.connectiontype = 1;
            } else if (networkType == NetworkUtils.NetworkType.NETWORK_WIFI) {
                device.connectiontype = 2;
            } else if (networkType == NetworkUtils.NetworkType.NETWORK_2G) {
                device.connectiontype = 4;
            } else if (networkType == NetworkUtils.NetworkType.NETWORK_3G) {
                device.connectiontype = 5;
            } else if (networkType == NetworkUtils.NetworkType.NETWORK_4G) {
                device.connectiontype = 6;
            } else {
                device.connectiontype = 0;
            }

            // The ifa field carries the device IMEI as read by Machine.
            device.ifa = Machine.getIMEI(SceneAdSdk.getApplication());
            S2SRequest.Device.Geo geo = new S2SRequest.Device.Geo();
            {
                geo.country = "CN";
            }
            device.geo = geo;

            device.make = Build.MANUFACTURER;
            device.model = Build.MODEL;
            device.os = "Android";
            device.osv = Build.VERSION.RELEASE;
            device.devicetype = "1";
            device.language = "zh";
            S2SRequest.Device.Ext ext = new S2SRequest.Device.Ext();
            {
                // Device.Ext holds the OAID from the SDK's MDID info and the Android ID, written
                // under the keys "oaid" and "android_id".
                ext.oaid = SceneAdSdk.getMdidInfo().getOaid();
                ext.androidId = NetSeverUtils.getAndroidId(SceneAdSdk.getApplication());
            }
            device.ext = ext;
        }
        request.device = device;

        S2SRequest.Ext ext = new S2SRequest.Ext();
        {
            ext.buyerId = buyerId;
        }
        request.ext = ext;
        // The commerce host, service "commerce_xmustang_service", path "/api/adx/bid/gdtPrice".
        String url = NetSeverUtils.getUrl(NetSeverUtils.getCommerceHost(), "commerce_xmustang_service"
                , "/api/adx/bid/gdtPrice");
        try {
            // The request is serialized with fastjson, which omits null fields by default, and is
            // then reparsed into an org.json JSONObject because the request builder takes that
            // type. If parsing throws, nothing is sent and the listener is never called.
            JSONObject jsonObject = new JSONObject(JSON.toJSONString(request));
            SecurityNetRequest.requestBuilder(mContext)
                    .Url(url).Json(jsonObject).Method(Request.Method.POST)
                    .Success(response -> {
                         // The response JSONObject goes back to a string so that fastjson can map
                         // it onto S2SResultResponse using the @JSONField names.
                         listener.onSuccess(JSON.parseObject(response.toString(), S2SResultResponse.class));
                    })
                    .Fail(error -> {
                        // Only the error message string is passed on, and it can be null for
                        // errors built without a message.
                        listener.onFail(error.getMessage());
                    })
                    .build()
                    .request();
        } catch (JSONException ignored) {
        }
    }

    /**
     * The holder defers construction, and with it the SceneAdSdk.getApplication() call, until the
     * first getInstance().
     */
    private static class InnerS2SNetController {
        private static final S2SNetController S_2_S_NET_CONTROLLER = new S2SNetController();
    }
}
