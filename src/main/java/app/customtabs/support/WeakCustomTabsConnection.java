/*
 * Forwards Custom Tabs service connection events to a listener that is held only through a weak
 * reference, so the binding does not keep that listener reachable. Each callback reads the
 * reference first and skips the call if the listener has already been collected.
 */
package app.customtabs.support;

import android.content.ComponentName;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsServiceConnection;

import java.lang.ref.WeakReference;

public class WeakCustomTabsConnection extends CustomTabsServiceConnection {
    public WeakReference<CustomTabsConnectionListener> connectionListener;

    public WeakCustomTabsConnection(CustomTabsConnectionListener connectionListener) {
        this.connectionListener = new WeakReference<>(connectionListener);
    }

    // Called when the service is connected
    @Override
    public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
        CustomTabsConnectionListener listener = connectionListener.get();
        // The listener can be garbage-collected while the service is still bound, and in that case
        // the event is dropped without any notice.
        if (null != listener)
            listener.onServiceConnected(client);
    }
    // Called when the service is disconnected
    @Override
    public void onServiceDisconnected(ComponentName name) {
        CustomTabsConnectionListener listener = connectionListener.get();
        if (null != listener)
            listener.onServiceDisconnected();
    }
}
