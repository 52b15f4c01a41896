// Stand-in for androidx.browser's Custom Tabs client (the library is not served by the registries
// here): it binds the browser's Custom Tabs service and holds the bound connection.
package androidx.browser.customtabs;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class CustomTabsClient {
    public static final String ACTION_CUSTOM_TABS_CONNECTION = "android.support.customtabs.action.CustomTabsService";

    public final IBinder service;
    public final ComponentName componentName;

    public CustomTabsClient(IBinder service, ComponentName componentName) {
        this.service = service;
        this.componentName = componentName;
    }

    public static boolean bindCustomTabsService(Context context, String packageName, CustomTabsServiceConnection connection) {
        Intent intent = new Intent(ACTION_CUSTOM_TABS_CONNECTION);
        if (packageName != null) {
            intent.setPackage(packageName);
        }
        return context.bindService(intent, connection, Context.BIND_AUTO_CREATE | Context.BIND_WAIVE_PRIORITY);
    }

    /**
     * True while the browser's service is alive.
     */
    public boolean warmup(long flags) {
        return service != null && service.isBinderAlive();
    }

    public CustomTabsSession newSession(CustomTabsCallback callback) {
        return new CustomTabsSession(this, callback);
    }
}
