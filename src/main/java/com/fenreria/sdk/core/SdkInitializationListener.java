package com.fenreria.sdk.core;

/**
 * Told on the main thread once the SDK is registered with the server.
 */
public interface SdkInitializationListener {
    void onInitializationFinished();
}
