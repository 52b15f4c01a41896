package com.fenreria.sdk.core;

/**
 * The ad a listener's calls are about.
 */
public interface FenreriaAd {
}
