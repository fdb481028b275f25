/*
 * Carries one mutable field, the ViewGroup a shown ad is added to; it stays null until
 * setBannerContainer is called.
 */
package com.obraren.sceneadsdk.adcore.core;

import android.view.ViewGroup;

/**
 * 展示参数：信息流、横幅等广告放入的容器
 */
public class AdWorkerParams {

    private ViewGroup bannerContainer;

    public ViewGroup getBannerContainer() {
        return bannerContainer;
    }

    public void setBannerContainer(ViewGroup bannerContainer) {
        this.bannerContainer = bannerContainer;
    }
}
