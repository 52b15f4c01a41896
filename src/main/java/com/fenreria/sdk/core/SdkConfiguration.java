package com.fenreria.sdk.core;

/**
 * The app's credentials: the key is sent with requests, the secret only signs them.
 */
public class SdkConfiguration {
    private final String appKey;
    private final String appSecret;

    public SdkConfiguration(String appKey, String appSecret) {
        this.appKey = appKey;
        this.appSecret = appSecret;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAppSecret() {
        return appSecret;
    }
}
