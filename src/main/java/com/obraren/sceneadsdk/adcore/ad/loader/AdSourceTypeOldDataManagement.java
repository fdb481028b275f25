/*
 * Maps the numeric ad type in a loader's position config to one of the unified AdSourceType
 * styles, with several codes folding into each style.
 */
package com.obraren.sceneadsdk.adcore.ad.loader;

import com.obraren.sceneadsdk.adcore.global.AdSourceType;

/**
 * 由代码位配置的广告类型得出统一的广告样式
 */
public class AdSourceTypeOldDataManagement {

    public static AdSourceType findAdSourceTypeByAdSource(AdLoader adLoader) {
        // For example, type 20 returns SPLASH and 26 returns REWARD_VIDEO; a code not listed, such
        // as 3, returns OTHER.
        switch (adLoader.positionConfigItem.getAdType()) {
            case 1:
            case 20:
                return AdSourceType.SPLASH;
            case 2:
            case 21:
                return AdSourceType.BANNER;
            case 4:
            case 17:
            case 23:
                return AdSourceType.INTERACTION;
            case 5:
            case 8:
            case 12:
            case 25:
                return AdSourceType.FEED;
            case 6:
            case 15:
            case 26:
                return AdSourceType.REWARD_VIDEO;
            case 7:
            case 16:
                return AdSourceType.FULL_VIDEO;
            default:
                return AdSourceType.OTHER;
        }
    }
}
