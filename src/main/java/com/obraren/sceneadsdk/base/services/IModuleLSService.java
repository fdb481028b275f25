/*
 * Declares the lock-screen switch. The nested empty service always reports it as off, so callers
 * behave as if the lock screen is disabled.
 */
package com.obraren.sceneadsdk.base.services;

/**
 * 锁屏模块（本应用未依赖）
 */
public interface IModuleLSService {

    /**
     * @return 锁屏是否开启
     */
    boolean isEnable();

    /**
     * 未依赖锁屏模块时的占位
     */
    class EmptyService implements IModuleLSService {

        @Override
        public boolean isEnable() {
            return false;
        }
    }
}
