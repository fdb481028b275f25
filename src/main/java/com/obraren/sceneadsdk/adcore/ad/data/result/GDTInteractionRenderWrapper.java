/*
 * Implements the interstitial render interface around an inner render style, stored once in a
 * final field.
 */
package com.obraren.sceneadsdk.adcore.ad.data.result;

import com.obraren.sceneadsdk.adcore.ad.view.style.IInteractionAdRender;

/**
 * 广点通插屏广告的渲染样式，包装原样式
 */
public class GDTInteractionRenderWrapper implements IInteractionAdRender {

    private final IInteractionAdRender mInnerRender;

    public GDTInteractionRenderWrapper(IInteractionAdRender innerRender) {
        mInnerRender = innerRender;
    }
}
