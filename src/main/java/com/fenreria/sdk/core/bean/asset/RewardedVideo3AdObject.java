package com.fenreria.sdk.core.bean.asset;

/**
 * Rewarded video style 3: the same assets as the plain style.
 */
public class RewardedVideo3AdObject extends RewardedVideoAdObject {
}
