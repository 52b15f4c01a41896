package com.fenreria.sdk.core.bean.asset;

/**
 * Rewarded video style 1: the same assets as the plain style.
 */
public class RewardedVideo1AdObject extends RewardedVideoAdObject {
}
