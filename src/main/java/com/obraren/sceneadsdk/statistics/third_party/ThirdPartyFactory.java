/*
 * Returns the host's IThirdPartyStatistics, or a shared no-op when none is given, so callers can
 * report events without a null check.
 */
package com.obraren.sceneadsdk.statistics.third_party;

import com.obraren.sceneadsdk.adcore.core.SceneAdParams;
import com.obraren.sceneadsdk.adcore.core.SceneAdSdk;
import com.obraren.sceneadsdk.base.common.statistics.IThirdPartyStatistics;

/**
 * 取接入方提供的第三方统计，未提供时不上报
 */
public class ThirdPartyFactory {

    private static final IThirdPartyStatistics EMPTY = (context, eventName, jsonObject) -> {
    };

    public static IThirdPartyStatistics getStatistics() {
        SceneAdParams params = SceneAdSdk.getParams();
        // Missing params, as before the SDK is set up, also yield the no-op.
        IThirdPartyStatistics statistics = params != null ? params.getThirdPartyStatistics() : null;
        return statistics != null ? statistics : EMPTY;
    }
}
