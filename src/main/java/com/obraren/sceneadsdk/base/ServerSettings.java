package com.obraren.sceneadsdk.base;

/**
 * The one place for server addresses, keys and ids (placeholder defaults).
 * Runs and tests point the hosts at their own server before the SDK and the app use them.
 */
public class ServerSettings {

    /** The app's account API and its pages */
    public static String appHost = "https://app.example.com";
    /** The SDK's services */
    public static String sdkHost = "https://sdk.example.com";
    /** The commerce services */
    public static String commerceHost = "https://commerce.example.com";
    /** The sensors (event statistics) host */
    public static String sensorsHost = "https://sensors.example.com";

    /** AES key and iv of the request and response bodies (16 characters each) */
    public static String aesKey = "0000000000000000";
    public static String aesIv = "0000000000000000";
    /** Secret mixed into the header signature */
    public static String signSecret = "placeholder-secret";

    public static String prdid = "00000";
    public static String csjAppId = "0000000";
    public static String gdtAppId = "";

    /** Points every host at one server, e.g. "http://127.0.0.1:8080" */
    public static void pointAllHostsAt(String baseUrl) {
        appHost = baseUrl;
        sdkHost = baseUrl;
        commerceHost = baseUrl;
        sensorsHost = baseUrl;
    }
}
