/*
 * Sends statistics events by POST to the sensor event path, with the host resolved through
 * getHostXmsensors.
 */
package com.obraren.sceneadsdk.statistics.cache.net;

import android.content.Context;

public final class StatCacheNetController extends BaseStatNetController {

    public StatCacheNetController(Context context) {
        super(context);
    }

    private static final String URL_LIST = "/api/sensor/event";

    @Override
    protected String getUrl() {
        return getHostXmsensors(URL_LIST);
    }
}
