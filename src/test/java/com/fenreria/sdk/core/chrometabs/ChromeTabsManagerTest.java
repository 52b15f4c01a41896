/*
 * Tests how ChromeTabsManager chooses a browser and how it uses a Custom Tabs session, against
 * Robolectric's package manager. addBrowser registers a package that handles a VIEW intent and, if
 * asked, the Custom Tabs service action. pick clears BrowserPreference.preferredPackage and builds
 * a new manager, so each call makes the choice again from what is registered so far. The later
 * tests bind a Binder to the service and check the warm-up, the may-launch hints and the launch
 * intent. The last test checks the toast shown when no browser can handle the launch.
 */
package com.fenreria.sdk.core.chrometabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;

import app.customtabs.support.BrowserPreference;

import com.fenreria.sdk.SdkHarness;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChromeTabsManagerTest {
    /**
     * The service action a package must answer to count as able to use Custom Tabs.
     */
    private static final String CUSTOM_TABS = "android.support.customtabs.action.CustomTabsService";

    @Rule
    public final SdkHarness sdk = new SdkHarness();

    /**
     * Every package gets a VIEW activity for an http URL. Only customTabs packages also get a
     * service entry, and that entry is keyed by an intent pinned to the package with setPackage,
     * so it is found when the resolver asks package by package.
     */
    private static void addBrowser(String packageName, boolean customTabs) {
        ShadowPackageManager packageManager = shadowOf(SdkHarness.app().getPackageManager());
        ResolveInfo activity = new ResolveInfo();
        activity.activityInfo = new ActivityInfo();
        activity.activityInfo.packageName = packageName;
        activity.activityInfo.name = packageName + ".Browser";
        packageManager.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com")), activity);
        if (customTabs) {
            ResolveInfo service = new ResolveInfo();
            service.serviceInfo = new ServiceInfo();
            service.serviceInfo.packageName = packageName;
            service.serviceInfo.name = packageName + ".CustomTabs";
            packageManager.addResolveInfoForIntent(new Intent(CUSTOM_TABS).setPackage(packageName), service);
        }
    }

    private static String pick() {
        // The preference is static. Clearing it makes the new manager work out its choice instead
        // of reusing the one from the previous call.
        BrowserPreference.preferredPackage = null;
        return new ChromeTabsManager(SdkHarness.app()).packageName;
    }

    @Test
    public void picksTheOnlyCustomTabsBrowserThenChromeByChannel() {
        addBrowser("org.plain", false);
        addBrowser("com.chrome.dev", true);
        // org.plain has no Custom Tabs service, so the only capable browser is chosen, even though
        // it is a dev build.
        assertEquals("com.chrome.dev", pick());
        addBrowser("com.chrome.beta", true);
        // With both dev and beta available, beta wins, so Chrome builds are ranked by channel.
        assertEquals("com.chrome.beta", pick());
        addBrowser("org.other", true);
        // Another capable browser outside Chrome does not push beta aside.
        assertEquals("com.chrome.beta", pick());
    }

    @Test
    public void prefersTheDefaultBrowserWhenItHasCustomTabs() {
        // org.browser is registered first, so the VIEW intent resolves to it. Because it supports
        // Custom Tabs, it beats stable Chrome.
        addBrowser("org.browser", true);
        addBrowser("com.android.chrome", true);
        assertEquals("org.browser", pick());
    }

    @Test
    public void bindsWarmsUpPrefetchesAndLaunches() {
        addBrowser("org.browser", true);
        // Binding to org.browser.CustomTabs is answered with this Binder, so the manager's service
        // connection can complete.
        shadowOf(SdkHarness.app()).setComponentNameAndServiceForBindService(
                new ComponentName("org.browser", "org.browser.CustomTabs"), new Binder());
        ChromeTabsManager manager = ChromeTabsManager.getInstance(SdkHarness.app());
        // Idling the main looper delivers the connection, and warm-up runs once it arrives.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(manager.warmedUp);

        // Spaces around the URL are trimmed before it is parsed into the may-launch URI.
        manager.mayLaunchMainUrl(SdkHarness.app(), " https://a.example/main ");
        assertEquals(Uri.parse("https://a.example/main"), manager.getSession().mayLaunchUri);
        // Minor URLs go only into otherLikelyBundles, one Bundle per URL.
        manager.mayLaunchMinorUrl(SdkHarness.app(), List.of("https://a.example/b", "https://a.example/c"));
        assertEquals(2, manager.getSession().otherLikelyBundles.size());
        // feesMayLaunchUrl takes the first URL as the main may-launch URI and the rest as other
        // likely URLs. It replaces the earlier hints, so only e remains among the others.
        manager.feesMayLaunchUrl(SdkHarness.app(), List.of("https://a.example/d", "https://a.example/e"));
        assertEquals(Uri.parse("https://a.example/d"), manager.getSession().mayLaunchUri);
        List<Bundle> others = manager.getSession().otherLikelyBundles;
        assertEquals(List.of(Uri.parse("https://a.example/e")),
                List.of((Uri) others.get(0).getParcelable("android.support.customtabs.otherurls.URL")));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        manager.launchUrl(activity, "https://a.example/landing");
        // The launch is an ACTION_VIEW intent pinned to the chosen package, with the URL as its
        // data.
        Intent launched = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, launched.getAction());
        assertEquals("org.browser", launched.getPackage());
        assertEquals(Uri.parse("https://a.example/landing"), launched.getData());
    }

    @Test
    public void launchWithoutABrowserShowsTheToast() {
        // checkActivities(true) makes startActivity throw when nothing resolves. No browser is
        // registered here, so launchUrl has to handle that failure, and it shows the toast.
        shadowOf(SdkHarness.app()).checkActivities(true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        ChromeTabsManager.getInstance(activity).launchUrl(activity, "https://a.example/landing");

        assertEquals("Sorry, we couldn't find any browser app", ShadowToast.getTextOfLatestToast());
    }
}
