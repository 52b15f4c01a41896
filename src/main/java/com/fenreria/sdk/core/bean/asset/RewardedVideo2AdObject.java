package com.fenreria.sdk.core.bean.asset;

/**
 * Rewarded video style 2: the same assets as the plain style.
 */
public class RewardedVideo2AdObject extends RewardedVideoAdObject {
}
