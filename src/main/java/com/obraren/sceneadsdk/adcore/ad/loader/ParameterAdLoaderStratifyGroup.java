/*
 * Mutable holder for everything a stratify group constructor reads: owning worker, position id,
 * listener, context, params, stgId, sessionId, priorityS and adPositionType. Callers fill only
 * what they need; AdWorker.groupParameter, for instance, leaves priorityS and adPositionType at 0.
 */
package com.obraren.sceneadsdk.adcore.ad.loader;

import android.content.Context;

import com.obraren.sceneadsdk.adcore.core.AdWorker;
import com.obraren.sceneadsdk.adcore.core.AdWorkerParams;
import com.obraren.sceneadsdk.adcore.core.IAdListener;

/**
 * 创建分组的参数
 */
public class ParameterAdLoaderStratifyGroup {

    private AdWorker targetWorker;
    private int priorityS;
    private String adPositionID;
    private IAdListener listener;
    private Context context;
    private AdWorkerParams adWorkerParams;
    /**
     * Printed in each group's log tag; AdWorker passes null for cache-served groups.
     */
    private String stgId;
    private int adPositionType;
    /**
     * When AdWorker serves from the pool, it stores the cached loader's own session id here.
     */
    private String sessionId;

    public AdWorker getTargetWorker() {
        return targetWorker;
    }

    public void setTargetWorker(AdWorker targetWorker) {
        this.targetWorker = targetWorker;
    }

    public int getPriorityS() {
        return priorityS;
    }

    public void setPriorityS(int priorityS) {
        this.priorityS = priorityS;
    }

    public String getAdPositionID() {
        return adPositionID;
    }

    public void setAdPositionID(String adPositionID) {
        this.adPositionID = adPositionID;
    }

    public IAdListener getListener() {
        return listener;
    }

    public void setListener(IAdListener listener) {
        this.listener = listener;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public AdWorkerParams getAdWorkerParams() {
        return adWorkerParams;
    }

    public void setAdWorkerParams(AdWorkerParams adWorkerParams) {
        this.adWorkerParams = adWorkerParams;
    }

    public String getStgId() {
        return stgId;
    }

    public void setStgId(String stgId) {
        this.stgId = stgId;
    }

    public int getAdPositionType() {
        return adPositionType;
    }

    public void setAdPositionType(int adPositionType) {
        this.adPositionType = adPositionType;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
