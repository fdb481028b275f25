/*
 * Detects the content SDK by looking up its entry class by name. If the class is absent it records
 * "not integrated" with the hint link. Otherwise it calls the class's getVersionName through
 * reflection and records the result. The recommended version is recorded in both of the last two
 * cases.
 */
package com.obraren.sceneadsdk.debug.check;

import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

final class CheckImplContent extends BaseCheck {
    CheckImplContent(BaseCheck baseCheck) {
        super(baseCheck);
    }

    public void check(Context context) {
        Class<?> contentClass;
        try {
            contentClass = Class.forName("com.obraren.content.ContentSdk");
        } catch (ClassNotFoundException e) {
            setNoVersion(defaultTag());
            return;
        }
        try {
            Method getVersionName = contentClass.getDeclaredMethod("getVersionName");
            // For a static method the receiver argument is ignored, so passing the Class object
            // works.
            String version = (String) getVersionName.invoke(contentClass);
            setVersion(defaultTag(), version);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException ignored) { }
        setNewVersion(getNewVersion());
    }

    @Override
    String getHintUrl() {
        return "https://docs.example/docs/doccnPGmGS3I8f9HLs0sb9be3zY#MQk3sR";
    }

    @Override
    String defaultTag() {
        return "内容Sdk";
    }

    @Override
    String getNewVersion() {
        return "2.0.9.1";
    }
}
