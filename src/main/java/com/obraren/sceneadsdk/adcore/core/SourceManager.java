/*
 * Singleton that builds and caches the ad source objects, keyed by source type, from the app ids
 * configured in SceneAdParams. The first buildInstance call runs initSources. That step optionally
 * creates a source through ITuiaAdService, then creates each component source through
 * AdComponentLoaderFactory when its ids are all non-empty, using EmptyComponentAdSource
 * placeholders when the loader cannot create one. Components that load are reported to
 * StatisticsManager, and the "CSJ" source may be preloaded. Later, checkDynamicIds adds sources
 * from DynamicIdCache, and reInitSourceAfterPluginLoaded adds plugin sources. adSourceSet records
 * the upper-cased names already set up, while allAdSourceMap also holds the placeholders.
 */
package com.obraren.sceneadsdk.adcore.core;

import android.text.TextUtils;

import com.obraren.sceneadsdk.adcore.ad.dynamic_ad_id.DynamicIdCache;
import com.obraren.sceneadsdk.adcore.ad.loader.AdComponentLoaderFactory;
import com.obraren.sceneadsdk.adcore.ad.loader.AdReflectVersionUtils;
import com.obraren.sceneadsdk.adcore.ad.loader.config.AdSourceIDConfig;
import com.obraren.sceneadsdk.adcore.ad.source.AdSource;
import com.obraren.sceneadsdk.adcore.ad.source.EmptyAdSource;
import com.obraren.sceneadsdk.adcore.ad.source.EmptyComponentAdSource;
import com.obraren.sceneadsdk.adcore.ad.source.HdAdSource;
import com.obraren.sceneadsdk.base.services.ITuiaAdService;
import com.obraren.sceneadsdk.base.services.ModuleService;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;
import com.obraren.sceneadsdk.deviceActivate.DeviceActivateManagement;
import com.obraren.sceneadsdk.statistics.StatisticsManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 此类作用，通过sdk中的广告配置，初始化多个广告源对象,并缓存所有的广告源对象，
 * 如果用户想要使用该广告源的sdk，需要在参数中配置对应的AppId
 */
public class SourceManager {

    /**
     * Sources that preload() initializes eagerly; it currently lists only "CSJ".
     */
    private final String[] PRE_INIT_SOURCES = new String[] {
            "CSJ"
    };
    /**
     * Set after the first preload pass, so every later preload() call returns at once.
     */
    private boolean hasPreLoad = false;

    private SceneAdParams params;
    /**
     * Upper-cased names of sources that were registered; checkDynamicIds skips any dynamic config
     * whose name is already here.
     */
    private Set<String> adSourceSet;

    private static final String PLUGIN_TAG = "xmscenesdk_plugin";

    /**
     * Static map from source name to class for sources built by reflection in checkAndInit;
     * checkDynamicIds uses it to choose between checkAndInit and the component path.
     */
    private static final Map<String, Class<? extends AdSource>> sAdSourceMap = new HashMap<>();

    /**
     * 所有的广告源对象
     */
    private Map<String, AdSource> allAdSourceMap;

    /**
     * All source creation happens here, so it runs during the first buildInstance call.
     */
    private SourceManager(SceneAdParams params) {
        this.params = params;
        adSourceSet = new HashSet<>();
        initSources();
    }

    private static volatile SourceManager sIns;

    /**
     * Double-checked locking on a volatile field; once an instance exists, params passed to later
     * calls are ignored.
     */
    public static SourceManager buildInstance(SceneAdParams params) {
        if (sIns == null) {
            synchronized (SourceManager.class) {
                if (sIns == null) {
                    sIns = new SourceManager(params);
                }
            }
        }
        return sIns;
    }

    /**
     * Throws until buildInstance has run at least once.
     */
    public static SourceManager getInstance() {
        if (sIns == null) {
            throw new RuntimeException("SourceManager is not initialized!");
        }
        return sIns;
    }

    public List<AdSource> getAdSourceList() {
        // Returns a new list on each call, which includes EmptyComponentAdSource placeholders for
        // components whose SDK could not be created.
        return new ArrayList<>(allAdSourceMap.values());
    }

    public AdSource getAdSource(String source) {
        // Returns null for names never registered, and a placeholder for components that failed to
        // load.
        return allAdSourceMap.get(source);
    }

    /**
     * Plugin source names from the most recent reInitSourceAfterPluginLoaded call; checkPlugins
     * iterates them.
     */
    private List<String> mPluginAdSources;

    private void initSources() {
        // The map is created on the first run and cleared on any later run, so earlier sources do
        // not carry over.
        if (allAdSourceMap == null) {
            allAdSourceMap = new HashMap<>();
        } else {
            allAdSourceMap.clear();
        }

        // Any exception thrown while creating the Tuia source is caught and printed, so the
        // component sources below are still set up.
        try {
            if (!TextUtils.isEmpty(params.getTuiaAppKey())) {
                LogUtils.logi(null, "已配置TuiaAppId，开始尝试创建TuiaFoxAdSource");
                Object tuiaSource = ModuleService.getService(ITuiaAdService.class).generateTuiaFoxAdSource();
                // The service returns an Object; it is registered, keyed by its getSourceType,
                // only when it really is an AdSource.
                if (tuiaSource instanceof AdSource) {
                    LogUtils.logi(null, "创建TuiaFoxAdSource 成功");
                    AdSource adSource = (AdSource) tuiaSource;
                    allAdSourceMap.put(adSource.getSourceType(), adSource);
                } else {
                    LogUtils.logw(null, "创建TuiaFoxAdSource 失败，请检查是否依赖tuia 广告模块");
                }
            } else {
                LogUtils.logi(null, "TuiaAppId，配置为空，不初始化Tuia");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 组件化的广告源
        List<String> adComponentList = new ArrayList<>();
        // Each call tries the named component only when every listed id is non-empty, and adds the
        // name to adComponentList only when a real source was created.
        checkAndInitComponentWithStatistics(adComponentList, "GDT", params.getGdtAppId());
        checkAndInitComponentWithStatistics(adComponentList, "CSJ", params.getCsjAppId());
        checkAndInitComponentWithStatistics(adComponentList, "CSJMediation", params.getCsjMediationAppId());
        checkAndInitComponentWithStatistics(adComponentList, "mobvista", params.getMobvistaAppId(), params.getMobvistaAppKey());
        checkAndInitComponentWithStatistics(adComponentList, "TongWan", params.getTongWanAppKey());
        checkAndInitComponentWithStatistics(adComponentList, "AdTalk", params.getAdTalkAppKey());
        checkAndInitComponentWithStatistics(adComponentList, "KuaiShou", params.getKuaiShouAppId());
        checkAndInitComponentWithStatistics(adComponentList, "Sigmob", params.getSigmobAppId(), params.getSigmobAppKey());
        checkAndInitComponentWithStatistics(adComponentList, "Plb", params.getPlbAppKey());
        checkAndInitComponentWithStatistics(adComponentList, "Vloveplay", params.getVloveplayerAppId(), params.getVloveplayerApiKey());
        checkAndInitComponentWithStatistics(adComponentList, "HongYi", params.getHongYiAppId());
        checkAndInitComponentWithStatistics(adComponentList, "YiXuan", params.getMercuryMediaId(), params.getMercuryMediaKey());
        checkAndInitComponentWithStatistics(adComponentList, "oneway", params.getOneWayAppId());
        checkAndInitComponentWithStatistics(adComponentList, "tuia2", params.getTuiaAppKey());
        checkAndInitComponentWithStatistics(adComponentList, "baidu", params.getBaiduAppId());
        checkAndInitComponentWithStatistics(adComponentList, "WangMai", params.getWangMaiAppKey(), params.getWangMaiApptoken());
        checkAndInitComponentWithStatistics(adComponentList, "Klein", params.getKleinAppId());
        checkAndInitComponentWithStatistics(adComponentList, "Mustang", params.getMustangAppId());
        checkAndInitComponentWithStatistics(adComponentList, "inmobi", params.getInmobiAppId());
        checkAndInitComponentWithStatistics(adComponentList, "bingomobi", params.getBingomobiAppId());
        checkAndInitComponentWithStatistics(adComponentList, "IQIYI", params.getIqiyiAppId());
        // The literal name is passed as the id, so the id check always passes and this component
        // is tried whenever its loader can create it.
        checkAndInitComponentWithStatistics(adComponentList, "Qihoo360", "Qihoo360");
        // Created without any id check; if instantiation fails, the source is simply absent.
        initStraightly("HuDong", HdAdSource.class);
        checkAndInitComponentWithStatistics(adComponentList, "mobtech", params.getMobTechAppKey(), params.getMobTechAppSecret());
        // 统计广告模块信息
        StatisticsManager.getIns(SceneAdSdk.getApplication()).doAdComponentContainStatistics(adComponentList);

        // Preload is skipped only when params exist, inner attribution is enabled and the device
        // is in the nature channel.
        if (checkPreload()) {
            preload();
        }
    }

    /**
     * 检查插件化广告源数据，是否可用，可用添加到广告源列表，并缓存
     */
    private void checkPlugins() {
        // Does nothing until a plugin list with at least one entry has been supplied.
        if (mPluginAdSources == null || mPluginAdSources.size() <= 0) {
            return;
        }
        for (String source : mPluginAdSources) {
            LogUtils.logi(PLUGIN_TAG, " 开始【创建】插件源 AdSource: " + source);
            AdSource existingAdSource = getAdSource(source);
            // Only a real existing source stops the plugin; an entry that is missing or is an
            // empty placeholder lets the plugin create and replace it.
            if (existingAdSource != null && !(existingAdSource instanceof EmptyComponentAdSource) && !(existingAdSource instanceof EmptyAdSource)) {
                if (TextUtils.isEmpty(source)) {
                    LogUtils.loge(PLUGIN_TAG, "创建插件源 AdSource失败：【adSource 为空】");
                    continue;
                }
                LogUtils.logw(PLUGIN_TAG, "创建插件源 AdSource失败 : source : 【" + source + "】 已存在，跳过本源的初始化");
                continue;
            }

            // Ids come first from params and otherwise from the dynamic id cache under the
            // upper-cased name; without any ids the plugin is not created.
            List<String> idList = params.getKeysByAdSource(source);
            if (idList == null || idList.size() == 0) {
                Map<String, AdSourceIDConfig> idMap = DynamicIdCache.getInstance().getDynamicIdMap();
                AdSourceIDConfig config = idMap.get(source.toUpperCase());
                if (config != null) {
                    idList = config.toList();
                } else {
                    idList = null;
                }
            }
            if (idList == null || idList.size() <= 0) {
                LogUtils.loge(PLUGIN_TAG, "创建插件源AdSource : " + source + " 失败，" + " appId/appKey 等相关配置不存在");
                continue;
            }
            // tryAddComponent stores an entry even on failure (a placeholder), but the name goes
            // into adSourceSet only on success.
            if (tryAddComponent(source)) {
                adSourceSet.add(source.toUpperCase());
                LogUtils.logi(PLUGIN_TAG, " 创建插件源 AdSource: " + source + "【成功】");
            } else {
                LogUtils.logw(PLUGIN_TAG, " 创建插件源 AdSource: " + source + "【失败】，反射调用失败");
            }
        }
    }

    /**
     * Path for sources not built by the component loader; a name missing from sAdSourceMap throws
     * IllegalArgumentException.
     */
    private void checkAndInit(String source, String... appIds) {
        Class<? extends AdSource> sourceClass = sAdSourceMap.get(source);
        if (sourceClass == null) {
            throw new IllegalArgumentException("sourceClass not found");
        }

        // hasEmptyId is true when any id is empty, so this branch runs when all ids are present or
        // none were passed.
        if (!hasEmptyId(appIds)) {
            AdSource sourceBean = null;
            try {
                // newInstance needs an accessible no-arg constructor; on failure the error is
                // logged and nothing is registered.
                sourceBean = sourceClass.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.logw(null, sourceClass.getSimpleName()+".newInstance() failed");
            }
            if (sourceBean != null) {
                // The map is keyed by the object's getSourceType, while adSourceSet gets the
                // upper-cased name argument.
                allAdSourceMap.put(sourceBean.getSourceType(), sourceBean);
                adSourceSet.add(source.toUpperCase());
                LogUtils.logi(null, "add source: " + sourceBean.getClass().getSimpleName());
            }
        } else {
            LogUtils.logw(null, "check source: " + sourceClass.getSimpleName() + " ids empty");
        }
    }

    private void checkAndInitComponentWithStatistics(List<String> list, String source, String... appIds) {
        if (checkAndInitComponent(source, appIds)) {
            list.add(source);
        }
    }

    private boolean checkAndInitComponent(String source, String... appIds) {
        if (!hasEmptyId(appIds)) {
            // The return value reflects only whether a real source was created; adSourceSet is
            // updated only when checkVersion also passes, and checkVersion returns true unless it
            // throws in debug builds.
            boolean result = tryAddComponent(source);
            if (result && checkVersion(source)) {
                adSourceSet.add(source.toUpperCase());
            }
            return result;
        }

        // With any empty id, nothing is created and nothing is put into the map.
        return false;
    }

    /**
     * 任一参数为空时返回true
     */
    private boolean hasEmptyId(String... args) {
        // No ids at all counts as none empty. For example, hasEmptyId() is false while
        // hasEmptyId("a", "") is true.
        if (args == null || args.length == 0) {
            return false;
        }

        for (String str : args) {
            if (TextUtils.isEmpty(str)) {
                return true;
            }
        }

        return false;
    }

    private void initStraightly(String source, Class<? extends AdSource> sourceClass) {
        AdSource sourceBean = null;
        try {
            // Used for sources that need no ids; a failed instantiation is printed and leaves the
            // source absent.
            sourceBean = sourceClass.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (sourceBean != null) {
            allAdSourceMap.put(sourceBean.getSourceType(), sourceBean);
            adSourceSet.add(source.toUpperCase());
        }
    }

    public void checkDynamicIds() {
        Map<String, AdSourceIDConfig> map = DynamicIdCache.getInstance().getDynamicIdMap();
        for (String adSource : map.keySet()) {
            AdSourceIDConfig config = map.get(adSource);
            // Skipping names already in adSourceSet means a dynamic config never overrides a
            // source set up from params or plugins.
            if (!adSourceSet.contains(adSource) && config != null) {
                List<String> list = new ArrayList<>();
                // Empty fields are dropped, so the array may be shorter than the config or empty.
                // An empty array still passes hasEmptyId.
                if (!TextUtils.isEmpty(config.appId)) {
                    list.add(config.appId);
                }
                if (!TextUtils.isEmpty(config.appKey)) {
                    list.add(config.appKey);
                }
                if (!TextUtils.isEmpty(config.appSecret)) {
                    list.add(config.appSecret);
                }
                // For example, appId "1" with an empty appKey and appSecret gives ["1"], and
                // all-empty fields give an empty array, which still counts as having no empty id.
                String[] array = list.toArray(new String[0]);

                if (SceneAdSdk.isDebug()) {
                    LogUtils.logd("DynamicId", "开始动态初始化 adSource : " + adSource + " " + config.toString());
                    LogUtils.logd("DynamicId", "开始动态初始化 adSource : " + adSource + " " + Arrays.toString(array));

                }
                //非组件化的广告源
                if (sAdSourceMap.containsKey(adSource)) {
                    LogUtils.logd("DynamicId", "非组件化广告源");
                    // Dynamic ids are forwarded as given; the array may be shorter than the field
                    // count.
                    checkAndInit(adSource, array);
                } else {
                    //组件化的广告源
                    LogUtils.logd("DynamicId", "组件化的广告源");
                    // The result is ignored here, and a failed load still leaves a placeholder in
                    // the map.
                    checkAndInitComponent(adSource, array);
                }
            } else {
                LogUtils.logd("DynamicId", "adSource : " + adSource + ", 已初始化过，不覆盖 ");
            }
        }
    }

    public void reInitSourceAfterPluginLoaded(List<String> pluginList) {
        // Replaces any earlier plugin list before checkPlugins runs over it.
        mPluginAdSources = pluginList;
        LogUtils.logw(null, "found plugin ad source : " + Arrays.toString(mPluginAdSources.toArray()));
        checkPlugins();
    }

    private boolean tryAddComponent(String source) {
        AdSource adSource = generateTargetAdSource(source);
        // Puts an entry on every call under the raw source name, so a failed load overwrites any
        // earlier entry with a placeholder.
        allAdSourceMap.put(source, adSource);
        return !(adSource instanceof EmptyComponentAdSource);
    }

    /**
     * Public, so callers can build a source, or an EmptyComponentAdSource when the loader returns
     * null, without registering it.
     */
    public AdSource generateTargetAdSource(String source) {
        AdSource adSource;
        adSource = AdComponentLoaderFactory.tryCreateAdSource(source);
        if (adSource != null) {
            LogUtils.logi(null, "add source: " + source);
        } else {
            LogUtils.loge(null, "配置了" + source + "广告ID,但" + source + "广告相关SDK依赖 不存在" + "====" + source + "广告初始化失败");
            adSource = new EmptyComponentAdSource(source);
        }
        return adSource;
    }

    public void preload() {
        if (hasPreLoad) {
            return;
        }
        for (String adSource : PRE_INIT_SOURCES) {
            AdSource source = getAdSource(adSource);
            if (source != null && !source.isReady()) {
                // isReady is checked again inside the lock so two threads cannot both run init for
                // the same source.
                synchronized (adSource) {
                    if (!source.isReady()) {
                        source.init(SceneAdSdk.getApplication(), SceneAdSdk.getParams());
                    }
                }
            }
        }
        // Set even when a listed source was missing, so preloading is never retried.
        hasPreLoad = true;
    }

    private boolean checkPreload() {
        // With no params there is no attribution setting to consult, so preload goes ahead.
        if (SceneAdSdk.getParams() == null) {
            return true;
        }
        if (!SceneAdSdk.getParams().isEnableInnerAttribution()) {
            return true;
        }
        // With inner attribution enabled, only devices outside the nature channel preload.
        return !DeviceActivateManagement.getInstance().isNatureChannel();
    }

    private boolean checkVersion(String source) {
        if (SceneAdSdk.isDebug()) {
            AdReflectVersionUtils.VersionInfo host = AdReflectVersionUtils.reflectVersionInfoByAdSource(source);
            AdReflectVersionUtils.VersionInfo target = AdReflectVersionUtils.getTargetVersionInfoByAdSource(source);
            // Debug builds only: when the host SDK's versionCode is lower than the target's (for
            // example 3000 < 3100), this throws and asks for the SDK to be upgraded to the
            // target's versionName.
            if (host != null && host.getVersionCode() < target.getVersionCode()) {
                throw new RuntimeException("请升级" + source + "广告sdk版本至" + target.getVersionName());
            }
        }

        return true;
    }

    public void personalEnable(boolean enable) {
        // Logs and returns without effect if the map has not been created.
        if (allAdSourceMap == null) {
            LogUtils.logw(null, "未初始化, 设置不生效");
            return;
        }
        // Forwards the setting to every entry in the map, placeholders included.
        for (AdSource source : allAdSourceMap.values()) {
            source.personalEnable(enable);
        }
    }
}
