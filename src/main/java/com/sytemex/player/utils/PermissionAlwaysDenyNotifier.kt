/*
 * Called by EasyPermissions, in place of its callback, with the permanently denied permissions.
 */
package com.sytemex.player.utils

import android.app.Activity

/**
 * 权限被永久拒绝（不再询问）时的回调
 */
interface PermissionAlwaysDenyNotifier {
    fun onAlwaysDeny(permissions: Array<String>, activity: Activity)
}
