/*
 * Package-private enum with one constant per ad source module. Each constant holds that module's
 * BuildConfig class name as a plain string, a display name, and the version listed as latest. The
 * compiler does not check the string, so moving the class is not caught at build time.
 */
package com.obraren.sceneadsdk.debug.check;

/**
 * 本应用的广告源模块：模块 BuildConfig 类名、名称、最新版本
 */
enum CheckAdType {

    CSJ("com.obraren.sceneadsdk.csjcore.BuildConfig", "穿山甲", "1.0.0"),
    GDT("com.obraren.sceneadsdk.gdtcore.BuildConfig", "广点通", "1.0.0");

    private final String mBuildConfigClassName;
    private final String mName;
    private final String mVersion;

    CheckAdType(String buildConfigClassName, String name, String version) {
        mBuildConfigClassName = buildConfigClassName;
        mName = name;
        mVersion = version;
    }

    String getBuildConfigClassName() {
        return mBuildConfigClassName;
    }

    String getName() {
        return mName;
    }

    String getVersion() {
        return mVersion;
    }
}
