/*
 * Wraps android.util.Log behind one switch that starts off. A null or empty tag is replaced by the
 * default, and a null message prints as the text null. The three-argument logi can also write to a
 * file through a WriteLogger created on first use, and that file write happens whether or not the
 * switch is on.
 */
package com.obraren.sceneadsdk.base.utils.log;

import android.text.TextUtils;
import android.util.Log;

/**
 * SDK 日志工具，仅在开启日志时输出
 */
public class LogUtils {

    private static final String DEFAULT_TAG = "xmscenesdk";

    private static boolean sLogEnable;

    private static WriteLogger sWriteLogger;

    public static boolean isLogEnable() {
        return sLogEnable;
    }

    public static void setLogEnable(boolean enable) {
        sLogEnable = enable;
    }

    private static String tag(String tag) {
        return TextUtils.isEmpty(tag) ? DEFAULT_TAG : tag;
    }

    public static void logv(String tag, String msg) {
        if (sLogEnable) {
            Log.v(tag(tag), String.valueOf(msg));
        }
    }

    public static void logd(String tag, String msg) {
        if (sLogEnable) {
            Log.d(tag(tag), String.valueOf(msg));
        }
    }

    public static void logi(String tag, String msg) {
        if (sLogEnable) {
            Log.i(tag(tag), String.valueOf(msg));
        }
    }

    /**
     * writeLog 为 true 时同时写入日志文件
     */
    public static void logi(String tag, String msg, boolean writeLog) {
        logi(tag, msg);
        if (writeLog) {
            // The lock ensures only one WriteLogger is created when first calls race. writeContent
            // itself runs outside the lock.
            synchronized (LogUtils.class) {
                if (sWriteLogger == null) {
                    sWriteLogger = new WriteLogger(null);
                }
            }
            // Here a null msg is concatenated as null, and the tag is resolved the same way as for
            // logcat.
            sWriteLogger.writeContent(tag(tag) + " : " + msg);
        }
    }

    public static void logw(String tag, String msg) {
        if (sLogEnable) {
            Log.w(tag(tag), String.valueOf(msg));
        }
    }

    public static void loge(String tag, String msg) {
        if (sLogEnable) {
            Log.e(tag(tag), String.valueOf(msg));
        }
    }

    public static void loge(String tag, Throwable throwable) {
        if (sLogEnable) {
            // Passing the throwable makes Log print its stack trace after the toString line.
            Log.e(tag(tag), String.valueOf(throwable), throwable);
        }
    }
}
