package com.sdk.engine;

import java.util.List;

/**
 * Stand-in for the AID risk SDK's device ids, supplied by the app
 */
public abstract class IDParams {

    public abstract String getOaid();

    public abstract List<String> getIDList();
}
