/*
 * Holds one oaid string, empty at start, which NetSeverUtils.getPheadJson sends in every common
 * header.
 */
package com.obraren.sceneadsdk.adcore.core.bean;

/**
 * 移动安全联盟设备标识，取不到时为空串
 */
public class MdidInfo {

    private String oaid = "";

    public String getOaid() {
        return oaid;
    }
}
