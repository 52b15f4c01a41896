package com.fenreria.sdk1;

import com.fenreria.sdk.core.FenreriaAd;

/**
 * The placement an adapter loads for, handed to its listener's calls.
 */
public class AdSlot implements FenreriaAd {
    public final String placementId;

    public AdSlot(String placementId) {
        this.placementId = placementId;
    }
}
