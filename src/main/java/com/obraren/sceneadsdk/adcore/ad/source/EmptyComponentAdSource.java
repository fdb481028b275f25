/*
 * Keeps EmptyAdSource's never-ready behaviour but reports the configured platform name as its
 * source type.
 */
package com.obraren.sceneadsdk.adcore.ad.source;

/**
 * 配置了 id 但未依赖其 SDK 的广告源组件
 */
public class EmptyComponentAdSource extends EmptyAdSource {

    private final String mSourceName;

    public EmptyComponentAdSource(String sourceName) {
        mSourceName = sourceName;
    }

    @Override
    public String getSourceType() {
        return mSourceName;
    }
}
