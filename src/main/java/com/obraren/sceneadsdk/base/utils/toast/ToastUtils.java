/*
 * Shows a short toast, cancelling the previous one first, so rapid calls replace toasts instead of
 * queueing them. A null context shows nothing.
 */
package com.obraren.sceneadsdk.base.utils.toast;

import android.content.Context;
import android.widget.Toast;

/**
 * 同一时间只显示一个 toast
 */
public class ToastUtils {

    private static Toast sToast;

    public static void showSingleToast(Context context, String text) {
        if (context == null) {
            return;
        }
        if (sToast != null) {
            sToast.cancel();
        }
        // The application context keeps the static toast from holding an Activity.
        sToast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
        sToast.show();
    }
}
