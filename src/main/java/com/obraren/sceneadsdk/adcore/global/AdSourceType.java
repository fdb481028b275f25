/*
 * Seven ad formats that serve as one shared vocabulary across ad platforms.
 */
package com.obraren.sceneadsdk.adcore.global;

/**
 * 统一的广告样式
 */
public enum AdSourceType {
    SPLASH, BANNER, INTERACTION, FEED, REWARD_VIDEO, FULL_VIDEO, OTHER
}
