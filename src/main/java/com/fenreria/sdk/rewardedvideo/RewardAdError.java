/*
 * Rewarded-video errors as code and message pairs. The four shared constants cover an unstarted
 * SDK, an invalid ad, no fill and a load timeout, and the public constructor makes others, such as
 * the 5012 play error.
 */
package com.fenreria.sdk.rewardedvideo;

import com.fenreria.sdk.core.AdError;

public class RewardAdError extends AdError {
    public static final RewardAdError NOT_INITIALIZE_FINISHED = new RewardAdError(5001, "SDK is not initialized.");
    public static final RewardAdError INVALID = new RewardAdError(5002, "Ad is invalid.");
    public static final RewardAdError NOT_FILL = new RewardAdError(5010, "No ad to show.");
    public static final RewardAdError TIMEOUT = new RewardAdError(5011, "Ad load timed out.");

    public RewardAdError(int errorCode, String errorMessage) {
        super(errorCode, errorMessage);
    }
}
