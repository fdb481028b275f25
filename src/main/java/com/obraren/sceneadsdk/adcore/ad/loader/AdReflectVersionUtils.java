/*
 * Reads, through reflection on its BuildConfig, the version a platform module was built with, and
 * supplies the minimum version configured for that platform so callers can compare the two.
 */
package com.obraren.sceneadsdk.adcore.ad.loader;

import java.util.HashMap;
import java.util.Map;

/**
 * 广告平台模块的版本：反射读取已依赖模块的 BuildConfig，与要求的最低版本对比
 */
public class AdReflectVersionUtils {

    /**
     * 平台名 -> 要求的最低版本
     */
    private static final Map<String, VersionInfo> TARGET_VERSIONS = new HashMap<>();

    static {
        // Keys match exactly, so only "CSJ" and "GDT" have a minimum; any other spelling falls
        // back to code 0.
        TARGET_VERSIONS.put("CSJ", new VersionInfo(1, "1.0.0"));
        TARGET_VERSIONS.put("GDT", new VersionInfo(1, "1.0.0"));
    }

    /**
     * 已依赖的平台模块版本，未依赖或无 BuildConfig 时为 null
     */
    public static VersionInfo reflectVersionInfoByAdSource(String source) {
        try {
            // The class name comes from the lower-cased source, e.g. "GDT" gives
            // com.obraren.sceneadsdk.gdtcore.BuildConfig.
            Class<?> buildConfig = Class.forName("com.obraren.sceneadsdk." + source.toLowerCase() + "core.BuildConfig");
            VersionInfo info = new VersionInfo();
            // BuildConfig fields are static, so get(null) reads them without an instance.
            info.mVersionCode = (Integer) buildConfig.getField("VERSION_CODE").get(null);
            info.mVersionName = (String) buildConfig.getField("VERSION_NAME").get(null);
            return info;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 要求的最低版本，没有要求时为 0
     */
    public static VersionInfo getTargetVersionInfoByAdSource(String source) {
        VersionInfo info = TARGET_VERSIONS.get(source);
        return info != null ? info : new VersionInfo(0, "");
    }

    public static class VersionInfo {
        public int mVersionCode;
        public String mVersionName;

        public VersionInfo() {
        }

        VersionInfo(int versionCode, String versionName) {
            mVersionCode = versionCode;
            mVersionName = versionName;
        }

        public int getVersionCode() {
            return mVersionCode;
        }

        public String getVersionName() {
            return mVersionName;
        }
    }
}
