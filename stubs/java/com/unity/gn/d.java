package com.unity.gn;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for a vendor class of the game engine's Android glue (not served by any registry): the
 * launcher hands it its activity before anything else; here it only logs the call.
 */
public final class d {

    private d() {
    }

    public static void r(Activity activity) {
        Log.i("com.unity.gn", "r " + activity.getClass().getName());
    }
}
