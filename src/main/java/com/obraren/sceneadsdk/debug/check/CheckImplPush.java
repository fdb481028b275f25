/*
 * Checks the push module: an EmptyService from the registry means "not integrated". Otherwise it
 * reads the module's BuildConfig version by reflection and records it along with the recommended
 * version.
 */
package com.obraren.sceneadsdk.debug.check;

import android.content.Context;

import com.obraren.sceneadsdk.adcore.ad.loader.AdReflectVersionUtils;
import com.obraren.sceneadsdk.base.services.IJPushService;
import com.obraren.sceneadsdk.base.services.ModuleService;

final class CheckImplPush extends BaseCheck {
    CheckImplPush(BaseCheck baseCheck) {
        super(baseCheck);
    }

    public void check(Context context) {
        IJPushService jPushService = ModuleService.getService(IJPushService.class);
        if (jPushService instanceof IJPushService.EmptyService) {
            setNoVersion(defaultTag());
            return;
        }
        // A null result, meaning the class or its fields could not be read, records no current
        // version, but the recommended version is still recorded.
        AdReflectVersionUtils.VersionInfo pushVersionInfo = reflectBuildConfig("com.obraren.sceneadsdk.jpush.BuildConfig");
        if (pushVersionInfo != null) {
            setVersion(defaultTag(), pushVersionInfo.mVersionName);
        }

        setNewVersion(getNewVersion());
    }

    @Override
    String defaultTag() {
        return "激光推送Sdk";
    }

    @Override
    String getHintUrl() {
        return "http://dev.example/confluence/pages/viewpage.action?pageId=44350235";
    }

    @Override
    String getNewVersion() {
        return "2.0.3";
    }
}
