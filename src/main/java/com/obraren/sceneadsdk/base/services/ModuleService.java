/*
 * Keeps a static registry that maps each service interface to its implementation. It is filled at
 * class load and can be extended through putService. getService returns null for an interface
 * never registered, and a later put for the same interface replaces the earlier one.
 */
package com.obraren.sceneadsdk.base.services;

import com.blankj.utilcode.util.Utils;

import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;

/**
 * 模块服务定位
 */
public class ModuleService {

    /**
     * ConcurrentHashMap rejects null keys and values, so passing null to putService throws.
     */
    private static final Map<Class<?>, Object> sServices = new ConcurrentHashMap<>();

    static {
        // A lambda over Utils.getApp, so the Application is looked up on each call rather than
        // captured here.
        sServices.put(IModuleSceneAdService.class, (IModuleSceneAdService) Utils::getApp);
        sServices.put(ISdkConfigService.class, new SdkConfigService());
        // 本应用未依赖的模块，给空实现
        sServices.put(IModuleLSService.class, new IModuleLSService.EmptyService());
        sServices.put(IJPushService.class, new IJPushService.EmptyService());
        sServices.put(ISupportService.class, new ISupportService.EmptyService());
    }

    /**
     * 由 SDK 初始化时注册的服务
     */
    public static <T> void putService(Class<T> clazz, T service) {
        sServices.put(clazz, service);
    }

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> clazz) {
        // The unchecked cast holds only because putService ties each key to a value of that same
        // type.
        return (T) sServices.get(clazz);
    }
}
