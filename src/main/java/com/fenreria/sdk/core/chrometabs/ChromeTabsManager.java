/*
 * Chooses an installed browser that supports Custom Tabs, binds to its service, and uses the
 * connected client to warm up, pre-load and open URLs. resolveBrowserPackage stores the choice in
 * BrowserPreference.preferredPackage and binds through a WeakCustomTabsConnection, whose callbacks
 * onServiceConnected and onServiceDisconnected set or clear customTabsClient. The pre-load methods
 * need that client connected and warmed up; until then they only call resolveBrowserPackage and
 * return. Pre-load targets are kept in uri and minorUrlBundles across calls and sent together by
 * mayLaunchPreparedUrls, while getSession ties one session to the current client.
 */
package com.fenreria.sdk.core.chrometabs;

import app.customtabs.support.BrowserPreference;
import app.customtabs.support.CustomTabsConnectionListener;
import app.customtabs.support.WeakCustomTabsConnection;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabsCallback;
import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.customtabs.CustomTabsSession;

import com.safedk.android.utils.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ChromeTabsManager implements CustomTabsConnectionListener {
    public CustomTabsServiceConnection serviceConnection;
    public CustomTabsClient customTabsClient;
    public boolean warmedUp;
    public CustomTabsSession session;
    public String packageName;
    public static ChromeTabsManager instance;

    public Uri uri;
    /**
     * Extra URLs to pre-load, each wrapped in a Bundle under the otherurls key; the list is
     * cleared and refilled rather than replaced, and it is kept between calls.
     */
    public List<Bundle> minorUrlBundles = null;

    public static class SessionCallback extends CustomTabsCallback {

        @Override
        public void onNavigationEvent(int navigationEvent, Bundle extras) {
        }
    }

    /**
     * Creates one session on demand and drops it while no client is connected, so callers get null
     * until onServiceConnected has run.
     */
    public final CustomTabsSession getSession() {
        if (null == customTabsClient) {
            this.session = null;
        } else if (null == session) {
            this.session = this.customTabsClient.newSession(new SessionCallback());
        }

        return this.session;
    }

    /**
     * Picks a browser package once and caches it in BrowserPreference.preferredPackage, then binds
     * to that package's Custom Tabs service if it is not already bound.
     */
    public final void resolveBrowserPackage(Context context) {
        if (BrowserPreference.preferredPackage == null) {
            PackageManager pm = context.getPackageManager();
            // Any web URL serves here; the intent only finds the apps that open web links and the
            // user's default one.
            Intent activityIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com"));
            ResolveInfo defaultViewHandlerInfo = pm.resolveActivity(activityIntent, 0);
            String defaultViewHandlerPackageName = null;
            if (defaultViewHandlerInfo != null) {
                defaultViewHandlerPackageName = defaultViewHandlerInfo.activityInfo.packageName;
            }

            List<ResolveInfo> resolvedActivityList = pm.queryIntentActivities(activityIntent, 0);
            ArrayList<String> packagesSupportingCustomTabs = new ArrayList<>();
            Iterator<ResolveInfo> packageList = resolvedActivityList.iterator();

            while (packageList.hasNext()) {
                ResolveInfo info = packageList.next();
                Intent serviceIntent = new Intent();
                serviceIntent.setAction("android.support.customtabs.action.CustomTabsService");
                serviceIntent.setPackage(info.activityInfo.packageName);
                // Keeps only browsers that also export the Custom Tabs service.
                if (pm.resolveService(serviceIntent, 0) != null) {
                    packagesSupportingCustomTabs.add(info.activityInfo.packageName);
                }
            }

            // With no candidate the package stays null, so no binding happens, and a single
            // candidate is taken as is. With several, the default handler wins only if it supports
            // Custom Tabs and no app has a link filter with its own host and path; otherwise a
            // fixed list of packages is tried in order.
            if (packagesSupportingCustomTabs.isEmpty()) {
                BrowserPreference.preferredPackage = null;
            } else if (packagesSupportingCustomTabs.size() == 1) {
                BrowserPreference.preferredPackage = packagesSupportingCustomTabs.get(0);
            } else if (!TextUtils.isEmpty(defaultViewHandlerPackageName) && !this.hasSpecializedHandlerIntents(context, activityIntent) && packagesSupportingCustomTabs.contains(defaultViewHandlerPackageName)) {
                BrowserPreference.preferredPackage = defaultViewHandlerPackageName;
            } else {
                // If none of these four is installed, preferredPackage stays null and the next
                // call searches again.
                String googleChrome = "com.android.chrome";
                if (!packagesSupportingCustomTabs.contains(googleChrome)) {
                    googleChrome = "com.chrome.beta";
                    if (!packagesSupportingCustomTabs.contains(googleChrome)) {
                        googleChrome = "com.chrome.dev";
                        if (!packagesSupportingCustomTabs.contains(googleChrome)) {
                            googleChrome = "com.google.android.apps.chrome";
                            if (packagesSupportingCustomTabs.contains(googleChrome)) {
                                BrowserPreference.preferredPackage = googleChrome;
                            }
                        } else {
                            BrowserPreference.preferredPackage = googleChrome;
                        }
                    } else {
                        BrowserPreference.preferredPackage = googleChrome;
                    }
                } else {
                    BrowserPreference.preferredPackage = googleChrome;
                }
            }
        }

        this.packageName = BrowserPreference.preferredPackage;
        // Binding only happens while there is no client and no binding. The client arrives later
        // through onServiceConnected, so it is still null when this returns.
        if (this.customTabsClient == null && this.serviceConnection == null && !TextUtils.isEmpty(this.packageName)) {
            this.serviceConnection = new WeakCustomTabsConnection(this);
            // A failed bind clears the field so a later call can try again.
            if (!CustomTabsClient.bindCustomTabsService(context.getApplicationContext(), packageName, this.serviceConnection)) {
                this.serviceConnection = null;
            }
        }
    }

    /**
     * Returns true when any handler's filter names both a data host and a path, which marks an app
     * that claims specific links; a RuntimeException from the query counts as false.
     */
    private boolean hasSpecializedHandlerIntents(Context context, Intent intent) {
        try {
            PackageManager pm = context.getPackageManager();
            List<ResolveInfo> handlers = pm.queryIntentActivities(intent, PackageManager.GET_RESOLVED_FILTER);
            if (handlers == null || handlers.size() == 0) {
                return false;
            }

            for (ResolveInfo resolveInfo : handlers) {
                IntentFilter filter = resolveInfo.filter;
                if (filter != null && filter.countDataAuthorities() != 0 && filter.countDataPaths() != 0 && resolveInfo.activityInfo != null) {
                    return true;
                }
            }
        } catch (RuntimeException ignored) {
            return false;
        }

        return false;
    }

    public ChromeTabsManager(Context context) {
        this.resolveBrowserPackage(context);
    }

    /**
     * Only the first call's context is used; later calls return the same object.
     */
    public static ChromeTabsManager getInstance(Context context) {
        if (instance == null) {
            initialize(context);
        }
        return instance;
    }

    public static void initialize(Context applicationContext) {
        if (instance != null) {
            return;
        }
        instance = new ChromeTabsManager(applicationContext);
    }

    /**
     * Logs the call, then launches the intent unless the uri is null.
     */
    public static void launchCustomTabsUrl(CustomTabsIntent intent, Context context, Uri uri) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/browser/customtabs/CustomTabsIntent;->launchUrl(Landroid/content/Context;Landroid/net/Uri;)V");
        if (uri == null) {
            return;
        }
        intent.launchUrl(context, uri);
    }

    /**
     * 将url加载到原生浏览器
     */
    public void launchUrl(Context context, String url) {
        try {
            // The session is null while unbound; the builder then makes an intent without one,
            // which still opens the URL.
            CustomTabsSession session = getSession();
            CustomTabsIntent intent = new CustomTabsIntent.Builder(session).build();

            launchCustomTabsUrl(intent, context, Uri.parse(url.trim()));
        } catch (ActivityNotFoundException e) {
            // Raised when no installed app can open the URL; the user sees a short message instead
            // of a crash.
            Toast.makeText(context, "Sorry, we couldn't find any browser app", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends uri as the most likely URL and minorUrlBundles as the others; uri can still be null
     * here when only mayLaunchMinorUrl has run.
     */
    public final void mayLaunchPreparedUrls() {
        CustomTabsSession session = getSession();
        if (this.customTabsClient == null || session == null) {
            return;
        }

        session.mayLaunchUrl(uri, null, this.minorUrlBundles);
    }

    @Override
    public void onServiceConnected(CustomTabsClient client) {
        this.customTabsClient = client;
        if (null != client) {
            // The warmup result gates all three mayLaunch methods, which only call
            // resolveBrowserPackage until it is true.
            this.warmedUp = this.customTabsClient.warmup(0L);
        }
    }

    @Override
    public void onServiceDisconnected() {
        // With the client gone, the mayLaunch methods fall back to calling resolveBrowserPackage.
        this.customTabsClient = null;
    }

    public void mayLaunchMainUrl(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        // The request is dropped, not queued: the URL has to be passed again once the client is
        // connected and warmed up.
        if (null == customTabsClient || !warmedUp) {
            this.resolveBrowserPackage(context);
            return;
        }

        // Bundles from earlier minor-URL calls remain and are sent along with this URL.
        this.uri = Uri.parse(url.trim());
        this.mayLaunchPreparedUrls();
    }

    /**
     * 将多个url预加载到原生浏览器
     */
    public void mayLaunchMinorUrl(Context context, List<String> urls) {
        if (null == urls || 0 == urls.size() ) {
            return;
        }

        if (null == customTabsClient || !warmedUp) {
            this.resolveBrowserPackage(context);
            return;
        }

        if (this.minorUrlBundles == null) {
            this.minorUrlBundles = new ArrayList<>();
        } else {
            this.minorUrlBundles.clear();
        }

        for (String url : urls) {
            Bundle bundle = new Bundle();
            // Custom Tabs reads each extra URL from this key.
            bundle.putParcelable("android.support.customtabs.otherurls.URL", Uri.parse(url.trim()));
            this.minorUrlBundles.add(bundle);
        }

        this.mayLaunchPreparedUrls();
    }

    /**
     * Example: [a, b, c] makes a the main uri and b, c the extra URLs; [a] alone changes only uri
     * and leaves earlier extra URLs in place.
     */
    public void feesMayLaunchUrl(Context context, List<String> urls) {
        if (null == urls || 0 == urls.size() ) {
            return;
        }

        if (null == customTabsClient || !warmedUp) {
            this.resolveBrowserPackage(context);
            return;
        }

        this.uri = Uri.parse(urls.get(0).trim());

        if (urls.size() > 1) {
            if (this.minorUrlBundles == null) {
                this.minorUrlBundles = new ArrayList<>();
            } else {
                this.minorUrlBundles.clear();
            }

            for(int i = 1; i < urls.size(); i ++) {

                Bundle bundle = new Bundle();
                bundle.putParcelable("android.support.customtabs.otherurls.URL", Uri.parse(urls.get(i).trim()));
                this.minorUrlBundles.add(bundle);
            }
        }

        this.mayLaunchPreparedUrls();
    }
}
