package com.fenreria.sdk.core.net.base;

/**
 * A request in flight; cancel drops its result and stops the call.
 */
public interface HttpRequest {
    void cancel();
}
