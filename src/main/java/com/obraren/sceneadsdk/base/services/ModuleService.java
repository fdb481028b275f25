package com.obraren.sceneadsdk.base.services;

import com.blankj.utilcode.util.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 模块服务定位
 */
public class ModuleService {

    private static final Map<Class<?>, Object> sServices = new HashMap<>();

    static {
        sServices.put(IModuleSceneAdService.class, (IModuleSceneAdService) Utils::getApp);
        sServices.put(ISdkConfigService.class, new SdkConfigService());
        // 本应用未依赖的模块，给空实现
        sServices.put(IModuleLSService.class, new IModuleLSService.EmptyService());
        sServices.put(IJPushService.class, new IJPushService.EmptyService());
        sServices.put(ISupportService.class, new ISupportService.EmptyService());
    }

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> clazz) {
        return (T) sServices.get(clazz);
    }
}
