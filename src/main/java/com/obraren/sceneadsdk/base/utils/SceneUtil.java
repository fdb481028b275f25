/*
 * Makes a session id from a random UUID with its hyphens removed, giving 32 hex characters.
 */
package com.obraren.sceneadsdk.base.utils;

import java.util.UUID;

public class SceneUtil {

    /**
     * 唯一的会话 id
     */
    public static String newSessionId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
