/*
 * Package-private single-method interface, visible only inside the impl package.
 */
package com.obraren.sceneadsdk.statistics.cache.impl;

/**
 * 定时上传
 */
interface ITime {

    void startTime(int level);
}
