// Stand-in for the AppLovin MAX SDK's configuration (an ad service).
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
}
