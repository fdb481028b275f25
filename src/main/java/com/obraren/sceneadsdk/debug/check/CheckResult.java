/*
 * Public mutable fields; CheckShowDebug prints tag and message but not code.
 */
package com.obraren.sceneadsdk.debug.check;

/**
 * 一条检查结果；code 为 Integer.MIN_VALUE 的是配置信息，其他为模块评价
 */
public class CheckResult {

    public String tag;
    public String message;
    public int code = Integer.MIN_VALUE;
}
