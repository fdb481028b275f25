/*
 * Base for every ad platform adapter: subclasses report their source type, readiness and
 * initialisation. They may resolve their app id from params or from the ids the server delivered
 * for that source type.
 */
package com.obraren.sceneadsdk.adcore.ad.source;

import android.app.Application;
import android.text.TextUtils;

import com.obraren.sceneadsdk.adcore.ad.dynamic_ad_id.DynamicIdCache;
import com.obraren.sceneadsdk.adcore.ad.loader.config.AdSourceIDConfig;
import com.obraren.sceneadsdk.adcore.core.SceneAdParams;

/**
 * 广告源：一个广告平台的 SDK，以 getSourceType() 与广告位配置中的 adPlatform 对应
 */
public abstract class AdSource {

    public abstract String getSourceType();

    /**
     * 平台 SDK 已初始化
     */
    public abstract boolean isReady();

    public abstract void init(Application application, SceneAdParams params);

    /**
     * 参数中的 app id，为空时用服务器动态下发给本广告源的 id
     */
    protected String getAppIdOrDynamic(String paramsAppId) {
        if (!TextUtils.isEmpty(paramsAppId)) {
            return paramsAppId;
        }
        // The lookup key is this source's getSourceType(), so it must match the key in the dynamic
        // id map; a missing entry gives null.
        AdSourceIDConfig config = DynamicIdCache.getInstance().getDynamicIdMap().get(getSourceType());
        return config != null ? config.appId : null;
    }

    /**
     * 个性化广告开关
     */
    public void personalEnable(boolean enable) {
    }
}
