package com.fenreria.sdk.core.bean.asset;

/**
 * The creative of an advert; its class follows the advert's style.
 */
public abstract class AdObject {
    public abstract boolean isStructAvalid();
}
