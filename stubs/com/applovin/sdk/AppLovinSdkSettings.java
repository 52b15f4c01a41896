// Stand-in for the AppLovin MAX SDK's settings (an ad service).
package com.applovin.sdk;

public class AppLovinSdkSettings {
    public boolean verboseLogging;

    public void setVerboseLogging(boolean verboseLogging) {
        this.verboseLogging = verboseLogging;
    }
}
