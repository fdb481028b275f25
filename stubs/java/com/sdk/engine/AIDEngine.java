package com.sdk.engine;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Stand-in for the AID risk SDK (not served by any registry): the uuid is derived from the ids
 * it is given (OAID and device ids); type 1 (formal) when there is any id, 2 (temporary) when
 * there is none. The result arrives on the main thread.
 */
public final class AIDEngine {

    private static AIDParams sParams;

    private AIDEngine() {
    }

    /**
     * @return 0 when initialised, -2 without id params
     */
    public static int init(Context context, AIDParams params) {
        if (params == null || params.getIDParams() == null) {
            return -2;
        }
        sParams = params;
        return 0;
    }

    /**
     * @return 0 when the uuid will be delivered, -1 before init
     */
    public static int getUUID(AIDCallBack callBack) {
        if (sParams == null) {
            return -1;
        }
        IDParams ids = sParams.getIDParams();
        String oaid = ids.getOaid() == null ? "" : ids.getOaid();
        String idList = TextUtils.join(",", ids.getIDList());
        String uuid = UUID.nameUUIDFromBytes((oaid + "|" + idList).getBytes(StandardCharsets.UTF_8)).toString();
        int type = oaid.isEmpty() && idList.isEmpty() ? 2 : 1;
        new Handler(Looper.getMainLooper()).post(() -> callBack.onFinish(uuid, type));
        return 0;
    }
}
