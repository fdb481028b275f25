/*
 * Carries a server error code and message as a Volley error. getMessage returns only the text set
 * through setMessage, and null if none was set.
 */
package com.obraren.sceneadsdk.base.net;

import com.android.volley.VolleyError;

/**
 * 服务器返回的非成功状态码及其信息
 */
public class StarbabaServerError extends VolleyError {

    /**
     * Stays 0 until setErrorCode is called.
     */
    private int mErrorCode;
    private String mMessage;

    public int getErrorCode() {
        return mErrorCode;
    }

    public void setErrorCode(int errorCode) {
        mErrorCode = errorCode;
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    @Override
    public String getMessage() {
        return mMessage;
    }
}
