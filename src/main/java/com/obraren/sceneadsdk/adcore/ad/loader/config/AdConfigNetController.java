/*
 * Network calls to the scenead_core_service backend: one request for the global ad config and one
 * for a single ad position's config. Each passes its success and error listeners straight to
 * SecurityNetRequest.
 */
package com.obraren.sceneadsdk.adcore.ad.loader.config;

import android.content.Context;

import com.android.volley.Response;
import com.obraren.sceneadsdk.base.net.BaseNetController;
import com.obraren.sceneadsdk.base.net.SecurityNetRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告配置接口
 */
public class AdConfigNetController extends BaseNetController {

    public AdConfigNetController(Context context) {
        super(context);
    }

    @Override
    protected String getFunName() {
        // getUrl combines this service name with each request's path.
        return "scenead_core_service";
    }

    public void requestGlobalConfig(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // The global request sends no JSON body.
        SecurityNetRequest.requestBuilder(mContext)
                .Url(getUrl(getFunName(), "/api/ad/config/global"))
                .Success(listener).Fail(errorListener)
                .build().request();
    }

    public void requestPositionConfig(String adPositionId, Response.Listener<JSONObject> listener,
                                      Response.ErrorListener errorListener) {
        JSONObject data = new JSONObject();
        try {
            // With a literal key and a String value, put does not throw here, so the exception is
            // ignored.
            data.put("adPositionId", adPositionId);
        } catch (JSONException ignored) {
        }
        SecurityNetRequest.requestBuilder(mContext)
                .Url(getUrl(getFunName(), "/api/ad/config/position"))
                .Json(data)
                .Success(listener).Fail(errorListener)
                .build().request();
    }
}
