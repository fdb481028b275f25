/*
 * Asks for Android runtime permissions through a builder: create takes the permissions,
 * alwaysDenyNotifier and callback are optional, and request starts the flow. Permissions already
 * granted are filtered out first. A headless PermissionFragment asks for the rest, removes itself
 * when the answer comes, and hands the answer to onResult.
 */
package com.sytemex.player.utils

import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/**
 * 运行时权限申请：结果由无界面的 Fragment 接收，全部授予时回调 true；
 * 有权限被永久拒绝时交给 alwaysDenyNotifier，否则回调 false
 */
class EasyPermissions private constructor(private val permissions: Array<out String>) {

    private var mNotifier: PermissionAlwaysDenyNotifier? = null
    private var mCallback: ((Boolean) -> Unit)? = null

    fun alwaysDenyNotifier(notifier: PermissionAlwaysDenyNotifier): EasyPermissions {
        mNotifier = notifier
        return this
    }

    fun callback(callback: (Boolean) -> Unit): EasyPermissions {
        mCallback = callback
        return this
    }

    fun request(activity: Activity) {
        val denied = permissions.filter {
            ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }
        // If nothing is missing, the callback gets true. Without a FragmentActivity there is
        // nowhere to host the fragment, so missing permissions are reported as false without
        // asking.
        if (denied.isEmpty() || activity !is FragmentActivity) {
            mCallback?.invoke(denied.isEmpty())
            return
        }
        val fragment = PermissionFragment()
        fragment.request = this
        // commitNow attaches the fragment synchronously, which requestPermissions on the next line
        // requires.
        activity.supportFragmentManager.beginTransaction().add(fragment, PermissionFragment.TAG).commitNow()
        fragment.requestPermissions(denied.toTypedArray(), REQUEST_CODE)
    }

    private fun onResult(activity: Activity, permissions: Array<out String>, grantResults: IntArray) {
        val denied = permissions.filterIndexed { i, _ -> grantResults[i] != PackageManager.PERMISSION_GRANTED }
        // A denied permission for which no rationale is offered any more counts as permanently
        // denied.
        val alwaysDenied = denied.filter { !activity.shouldShowRequestPermissionRationale(it) }
        val notifier = mNotifier
        // With a notifier set and any permanent denial, only the notifier runs and the callback is
        // never invoked. For example, with two denials of which one is permanent, the notifier
        // receives just that one permission.
        if (alwaysDenied.isNotEmpty() && notifier != null) {
            notifier.onAlwaysDeny(alwaysDenied.toTypedArray(), activity)
        } else {
            mCallback?.invoke(denied.isEmpty())
        }
    }

    class PermissionFragment : Fragment() {
        /**
         * If this is null, for example on a fragment not set up by request, the result is dropped
         * after the fragment removes itself.
         */
        var request: EasyPermissions? = null

        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
            val activity = activity ?: return
            // commitAllowingStateLoss lets the removal run even after the activity has saved its
            // state.
            requireFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss()
            request?.onResult(activity, permissions, grantResults)
        }

        companion object {
            const val TAG = "easy_permissions"
        }
    }

    companion object {
        private const val REQUEST_CODE = 1001

        fun create(vararg permissions: String): EasyPermissions = EasyPermissions(permissions)
    }
}
