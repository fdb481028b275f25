/*
 * Opens an in-app debug home screen, but only after storage permission is granted. Once permission
 * is given it builds an information-display entry and an information-edit entry from the activity.
 * It adds two action entries that open the ad display test page and the integration check page,
 * then shows the screen. If permission is denied it only shows a toast.
 */
package com.obraren.sceneadsdk.debug;

import android.app.Activity;

import com.blankj.utilcode.constant.PermissionConstants;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.obraren.debugtools.DebugTools;
import com.obraren.debugtools.model.DebugModel;
import com.obraren.sceneadsdk.adcore.core.SceneAdSdk;
import com.obraren.sceneadsdk.base.utils.toast.ToastUtils;

import java.util.List;

public class DebugPage {

    private Activity activity;

    public DebugPage(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        // The rationale callback re-requests the permission straight away, and the theme hook
        // makes the permission screen full screen.
        PermissionUtils.permission(PermissionConstants.STORAGE)
                .rationale((activity, request) -> request.again(true))
                .callback(new PermissionUtils.FullCallback() {
                    @Override
                    public void onGranted(List<String> permissionsGranted) {

                        // The models are built inside the grant callback, so nothing is created
                        // when permission is refused.
                        DebugModel informationDisplay = InformationDisplay.getInformationDisplay(activity);
                        DebugModel informationEdit = InformationEdit.getInformationEdit(activity);
                        DebugTools.with(SceneAdSdk.getApplication())
                                .appendHomeDebugModel(informationDisplay)
                                .appendHomeDebugModel(informationEdit)
                                .appendHomeDebugModel(DebugModel.newDebugModel(activity, "广告展示测试", () -> {
                                    new AdShowDebug(activity).showDebugPage();
                                }))
                                .appendHomeDebugModel(DebugModel.newDebugModel(activity, "检查接入", () -> {
                                    // 检查接入
                                    new CheckShowDebug(activity).showDebugPage();
                                }))
                                .show();
                    }

                    @Override
                    public void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied) {
                        // Covers both plain and permanent denial; the debug screen is not opened
                        // in either case.
                        ToastUtils.showSingleToast(activity, "使用此页面需要存储权限");
                    }
                })
                .theme(ScreenUtils::setFullScreen)
                .request();
    }

}
