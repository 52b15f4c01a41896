/*
 * Contract for callbacks about the Custom Tabs service connecting and disconnecting.
 */
package app.customtabs.support;

import androidx.browser.customtabs.CustomTabsClient;

public interface CustomTabsConnectionListener {
    void onServiceConnected(CustomTabsClient client);
    void onServiceDisconnected();
}
