/*
 * Finds ad platform modules at runtime by name, so the core compiles without them.
 * tryCreateAdSource instantiates a platform's source class. createLoader calls a static factory
 * method inside that module. Both log and return null when the name is not in COMPONENTS or
 * reflection fails.
 */
package com.obraren.sceneadsdk.adcore.ad.loader;

import android.content.Context;

import com.obraren.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.obraren.sceneadsdk.adcore.ad.source.AdSource;
import com.obraren.sceneadsdk.adcore.core.AdWorkerParams;
import com.obraren.sceneadsdk.adcore.core.IAdListener;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * 组件化的广告平台：按平台名反射其广告源类与 AdLoader 创建类，平台模块未依赖时返回 null
 */
public class AdComponentLoaderFactory {

    private static final String PACKAGE = "com.obraren.sceneadsdk.";

    /**
     * 平台名 -> 模块包名
     */
    private static final Map<String, String> COMPONENTS = new HashMap<>();

    static {
        COMPONENTS.put("CSJ", "csjcore");
        COMPONENTS.put("GDT", "gdtcore");
    }

    public static AdSource tryCreateAdSource(String sourceName) {
        // Lookup is case-sensitive: only "CSJ" and "GDT" match, so "csj" returns null without
        // attempting reflection.
        String module = COMPONENTS.get(sourceName);
        if (module == null) {
            return null;
        }
        try {
            // For "CSJ" this loads com.obraren.sceneadsdk.csjcore.CSJSource. newInstance needs a
            // public no-argument constructor, and any failure, including a class of the wrong
            // type, is caught and yields null.
            return (AdSource) Class.forName(PACKAGE + module + "." + sourceName + "Source").newInstance();
        } catch (Exception e) {
            LogUtils.logw(null, sourceName + " 广告源组件不存在");
            return null;
        }
    }

    public static AdLoader createLoader(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem positionConfigItem,
                                        IAdListener adListener, AdWorkerParams adWorkerParams, String adPositionId) {
        String sourceName = adSource.getSourceType();
        String module = COMPONENTS.get(sourceName);
        if (module == null) {
            return null;
        }
        try {
            Class<?> handle = Class.forName(PACKAGE + module + ".auto.component.loader.Component" + sourceName + "AdLoaderCreateHandle");
            Method createLoader = handle.getMethod("createLoader", Context.class, AdSource.class,
                    PositionConfigBean.PositionConfigItem.class, IAdListener.class, AdWorkerParams.class, String.class);
            // The null receiver requires createLoader to be static. Its parameter types must match
            // the list above exactly, or getMethod throws and null is returned.
            return (AdLoader) createLoader.invoke(null, context, adSource, positionConfigItem, adListener, adWorkerParams, adPositionId);
        } catch (Exception e) {
            LogUtils.logw(null, sourceName + " 广告加载组件不存在");
            return null;
        }
    }
}
