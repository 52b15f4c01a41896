package com.fenreria.sdk.core.bean;

/**
 * An advert of type "ssp", whose assets are downloaded before it is shown.
 */
public class SspAdvert extends AdvertData {
}
