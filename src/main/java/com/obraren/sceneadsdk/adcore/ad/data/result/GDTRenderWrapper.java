/*
 * Native-ad counterpart of the interstitial wrapper, holding its inner render style in a final
 * field.
 */
package com.obraren.sceneadsdk.adcore.ad.data.result;

import com.obraren.sceneadsdk.adcore.ad.view.style.INativeAdRender;

/**
 * 广点通原生广告的渲染样式，包装原样式
 */
public class GDTRenderWrapper implements INativeAdRender {

    private final INativeAdRender mInnerRender;

    public GDTRenderWrapper(INativeAdRender innerRender) {
        mInnerRender = innerRender;
    }
}
