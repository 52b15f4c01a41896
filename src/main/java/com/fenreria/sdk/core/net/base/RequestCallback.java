package com.fenreria.sdk.core.net.base;

/**
 * Told on the main thread how a request ended: a parsed result, a failure the server or the parser
 * reported, or an error before any reply.
 */
public interface RequestCallback<T> {
    void onSuccessed(T data);

    void onFailed(int errorCode, String error, String originalError);

    void onError();
}
