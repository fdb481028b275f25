/*
 * Reads the top safe inset of the display cutout, giving 0 before Android P or when insets or
 * cutout are absent.
 */
package com.sytemex.player.utils

import android.app.Activity
import android.os.Build

/**
 * 刘海屏
 */
object NotchUtils {

    /**
     * 刘海（挖孔）顶部高度，px；没有时为 0
     */
    fun getNotchHeight(activity: Activity): Int {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return 0
        }
        return activity.window.decorView.rootWindowInsets?.displayCutout?.safeInsetTop ?: 0
    }
}
