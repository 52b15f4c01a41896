package com.fenreria.sdk.core.bean.asset;

/**
 * Rewarded video style 4: the same assets as the plain style.
 */
public class RewardedVideo4AdObject extends RewardedVideoAdObject {
}
