// Stand-in for androidx.browser's Custom Tabs callback (not served by the registries here).
package androidx.browser.customtabs;

import android.os.Bundle;

public class CustomTabsCallback {
    public void onNavigationEvent(int navigationEvent, Bundle extras) {
    }
}
