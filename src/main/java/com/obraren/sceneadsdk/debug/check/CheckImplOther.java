/*
 * Placeholder check whose check method records nothing, with a null tag.
 */
package com.obraren.sceneadsdk.debug.check;

import android.content.Context;

final class CheckImplOther extends BaseCheck {

    CheckImplOther(BaseCheck baseCheck) {
        super(baseCheck);
    }

    public void check(Context context) {
    }

    @Override
    String defaultTag() {
        return null;
    }
}
