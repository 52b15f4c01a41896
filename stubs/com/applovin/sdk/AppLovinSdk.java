// Stand-in for the AppLovin MAX SDK (an ad service): it keeps its settings, answers init at once and
// logs the mediation debugger call.
package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

public class AppLovinSdk {
    public static final String TAG = "AppLovinSdk";
    public static AppLovinSdk instance;

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    public final AppLovinSdkSettings settings = new AppLovinSdkSettings();
    public String mediationProvider;

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        return instance;
    }

    public static void initializeSdk(Context context, SdkInitializationListener listener) {
        listener.onSdkInitialized(new AppLovinSdkConfiguration());
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    public void setMediationProvider(String provider) {
        mediationProvider = provider;
    }

    public void showMediationDebugger() {
        Log.i(TAG, "showMediationDebugger");
    }
}
