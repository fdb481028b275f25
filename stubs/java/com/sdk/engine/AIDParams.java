package com.sdk.engine;

/**
 * Stand-in for the AID risk SDK's init params
 */
public class AIDParams {

    private IDParams mIDParams;

    public void setIDParams(IDParams idParams) {
        mIDParams = idParams;
    }

    IDParams getIDParams() {
        return mIDParams;
    }
}
