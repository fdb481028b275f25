/*
 * Reports whether the support module is present, as one debug check. It looks up ISupportService
 * through ModuleService and records no version when an EmptyService comes back. Otherwise it reads
 * the version name from the module's BuildConfig by reflection and records it alongside the
 * expected newest version.
 */
package com.obraren.sceneadsdk.debug.check;

import android.content.Context;

import com.obraren.sceneadsdk.adcore.ad.loader.AdReflectVersionUtils;
import com.obraren.sceneadsdk.base.services.ISupportService;
import com.obraren.sceneadsdk.base.services.ModuleService;

final class CheckImplSupport extends BaseCheck {

    CheckImplSupport(BaseCheck baseCheck) {
        super(baseCheck);
    }

    @Override
    String defaultTag() {
        return "场景Sdk";
    }

    @Override
    String getNewVersion() {
        return "2.1.1.1";
    }

    @Override
    public void check(Context context) {
        ISupportService iSupportService = ModuleService.getService(ISupportService.class);
        if (iSupportService instanceof ISupportService.EmptyService) {
            setNoVersion(defaultTag());
        } else {
            AdReflectVersionUtils.VersionInfo versionInfo = reflectBuildConfig("com.obraren.sceneadsdk.support.BuildConfig");
            if (versionInfo != null) {
                setVersion(defaultTag(), versionInfo.mVersionName);
            }
            // Recorded even when reflection yields null, so the expected version still shows
            // without an installed one.
            setNewVersion(getNewVersion());
        }
    }

}
