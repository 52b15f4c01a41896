// Stand-in for androidx.browser's Custom Tabs intent (not served by the registries here): it views
// the url in the session's browser, or in any browser without a session.
package androidx.browser.customtabs;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class CustomTabsIntent {
    public final Intent intent;

    public CustomTabsIntent(Intent intent) {
        this.intent = intent;
    }

    public void launchUrl(Context context, Uri url) {
        intent.setData(url);
        context.startActivity(intent);
    }

    public static class Builder {
        public final CustomTabsSession session;

        public Builder(CustomTabsSession session) {
            this.session = session;
        }

        public CustomTabsIntent build() {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            if (session != null && session.client.componentName != null) {
                intent.setPackage(session.client.componentName.getPackageName());
            }
            return new CustomTabsIntent(intent);
        }
    }
}
