// Stand-in for androidx.browser's Custom Tabs session (not served by the registries here): it
// keeps the urls the browser is told it may launch.
package androidx.browser.customtabs;

import android.net.Uri;
import android.os.Bundle;

import java.util.List;

public class CustomTabsSession {
    public final CustomTabsClient client;
    public final CustomTabsCallback callback;
    public Uri mayLaunchUri;
    public List<Bundle> otherLikelyBundles;

    public CustomTabsSession(CustomTabsClient client, CustomTabsCallback callback) {
        this.client = client;
        this.callback = callback;
    }

    public boolean mayLaunchUrl(Uri url, Bundle extras, List<Bundle> otherLikelyBundles) {
        this.mayLaunchUri = url;
        this.otherLikelyBundles = otherLikelyBundles;
        return client.warmup(0L);
    }
}
