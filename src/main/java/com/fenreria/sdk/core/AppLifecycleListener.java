/*
 * Listener that AppLifecycle is given through addAppLifecycleListener, told of foreground and
 * background changes.
 */
package com.fenreria.sdk.core;

public interface AppLifecycleListener {
    void onForeground();

    void onBackground();
}
