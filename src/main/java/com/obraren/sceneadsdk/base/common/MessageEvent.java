/*
 * Immutable event that carries only an int code; it is posted through EventBus and read back with
 * getWhat.
 */
package com.obraren.sceneadsdk.base.common;

/**
 * SDK 通过 EventBus 发出的消息，what 为消息码（16：设备信息变化，需立即重新上报）
 */
public class MessageEvent {

    private final int what;

    public MessageEvent(int what) {
        this.what = what;
    }

    public int getWhat() {
        return what;
    }
}
