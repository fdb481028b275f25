package com.obraren.sceneadsdk.csjcore;

/**
 * 模块版本：模块构建生成的 BuildConfig，本工程单模块构建，故写出
 */
public final class BuildConfig {
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0.0";
}
