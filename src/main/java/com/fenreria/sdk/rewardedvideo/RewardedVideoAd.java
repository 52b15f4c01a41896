/*
 * Keeps one RewardedVideoAd per placement id in a static map and passes each public call straight
 * to a RewardedVideoAdapter built for that placement. getInstance creates the entry on first use
 * and returns the same object afterwards.
 */
package com.fenreria.sdk.rewardedvideo;

import com.fenreria.sdk1.RewardedVideoAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * The rewarded video of one placement; calls go to its adapter. Use on the main thread.
 */
public class RewardedVideoAd {
    /**
     * Static and never emptied in this class, so entries last for the process; the test harness
     * clears it between tests.
     */
    public static final Map<String, RewardedVideoAd> instances = new HashMap<>();

    public final IRewardedVideo adapter;

    public RewardedVideoAd(String placementId) {
        this.adapter = new RewardedVideoAdapter(placementId);
    }

    public static synchronized RewardedVideoAd getInstance(String placementId) {
        RewardedVideoAd ad = instances.get(placementId);
        if (ad == null) {
            ad = new RewardedVideoAd(placementId);
            instances.put(placementId, ad);
        }
        return ad;
    }

    public void setRewardedVideoListener(RewardedVideoListener listener) {
        adapter.setRewardedVideoListener(listener);
    }

    public void loadAd() {
        adapter.loadAd();
    }

    public boolean isReady() {
        return adapter.isReady();
    }

    public void show() {
        adapter.show();
    }
}
