/*
 * Posts ad data as JSON POST requests built from BaseNetController's requestBuilder, and it passes
 * the caller's success and error listeners straight through. postAdStatistic sends the given JSON
 * to the upload-times path of the config service. postAdErrorStat builds a five-field error object
 * and sends it to the ad error path of the common service. Both methods name their own service
 * when resolving the URL, instead of using the core service name that getFunName returns.
 */
package com.obraren.sceneadsdk.statistics.net;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.obraren.sceneadsdk.base.net.BaseNetController;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AdStatisticNetController extends BaseNetController {

    private final String TAG = "AdStatisticNetController";

    protected AdStatisticNetController(Context context) {
        super(context);
    }

    @Override
    protected String getFunName() {
        return "scenead_core_service";
    }

    protected void postAdStatistic(JSONObject data, final Response.Listener<JSONObject> successListener, final Response.ErrorListener errorListener) {
        // This URL comes from the config service, not from the name getFunName returns.
        String url  = getUrl("scenead_config_service","/api/uploadAdTimes");
        requestBuilder().Url(url)
                .Json(data)
                .Success(successListener)
                .Fail(errorListener)
                .Method(Request.Method.POST).build().request();
    }

    protected void postAdErrorStat(int type, String adPosition,String adPlatform, String adId, String message, final Response.Listener<JSONObject> successListener,
                            final Response.ErrorListener errorListener) {
        String url = getUrl("commerce_common_service", "/api/error/adError");
        // If building the parameters throws, the error is logged, no request is sent and neither
        // listener is called.
        try {
            JSONObject params = new JSONObject();
            params.put("type", type);
            params.put("adPosition", adPosition);
            params.put("adPlatform", adPlatform);
            params.put("adId", adId);
            params.put("message", message);

            requestBuilder().Url(url)
                    .Json(params)
                    .Success(successListener)
                    .Fail(errorListener)
                    .Method(Request.Method.POST).build().request();
        } catch (JSONException e) {
            LogUtils.loge(TAG, e);
            e.printStackTrace();
        }
    }
}
