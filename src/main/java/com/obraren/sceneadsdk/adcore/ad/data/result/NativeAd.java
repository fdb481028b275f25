package com.obraren.sceneadsdk.adcore.ad.data.result;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 原生（信息流）广告的素材，由接入方自行渲染
 */
public abstract class NativeAd {

    public abstract List<String> getImageUrlList();

    public abstract String getDescription();

    /**
     * @return 广告标识图的资源 id，没有时为 0
     */
    public abstract int getAdTag();

    /**
     * 绑定渲染好的广告视图，由广告平台上报展示与点击
     *
     * @param container 广告容器
     * @param clickView 可点击的视图
     */
    public abstract void registerView(ViewGroup container, View clickView);
}
