/*
 * Declares access to the city and to today's ad show and click counts.
 */
package com.obraren.sceneadsdk.base.services;

import android.content.Context;

/**
 * SDK 记录的配置与广告计数
 */
public interface ISdkConfigService {

    String getCity();

    int getAdShowTimes(Context context);

    int getAdClickTimes(Context context);
}
