// Stand-in for the AppLovin MAX SDK's ad (an ad service).
package com.applovin.mediation;

public interface MaxAd {
}
