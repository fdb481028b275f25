/*
 * Generic success-or-failure callback; a failure carries only a message string.
 */
package com.obraren.sceneadsdk.base.net;

public interface ICommonRequestListener<T> {

    void onSuccess(T t);

    void onFail(String msg);
}
