package com.fenreria.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import adserver.AdServer;
import app.customtabs.support.BrowserPreference;
import app.sdk.internal.SdkInitializer;

import com.fenreria.sdk.core.Config;
import com.fenreria.sdk.core.FenreRiaSdk;
import com.fenreria.sdk.core.SdkConfiguration;
import com.fenreria.sdk.core.cache.SspAssetCache;
import com.fenreria.sdk.core.cache.URLDiskCache;
import com.fenreria.sdk.core.chrometabs.ChromeTabsManager;
import com.fenreria.sdk.core.stat.StatsHelper;
import com.fenreria.sdk.rewardedvideo.RewardedVideoAd;
import com.fenreria.sdk.rewardedvideo.RewardedVideoCacheManager;

import io.reactivex.plugins.RxJavaPlugins;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * A test's rule: starts the stand-in ad server and gives each test the SDK's singletons afresh,
 * since Robolectric keeps static state from one test to the next.
 */
public final class SdkHarness extends ExternalResource {
    @Override
    protected void before() throws Exception {
        reset();
    }

    @Override
    protected void after() {
        settle();
    }

    public static void reset() throws Exception {
        AdServer.start();
        RxJavaPlugins.reset();
        FenreRiaSdk sdk = FenreRiaSdk.getInstance();
        sdk.initializer = null;
        sdk.application = null;
        sdk.sdkConfiguration = null;
        sdk.appLifecycle = null;
        sdk.initializationListeners.clear();
        Config.ADVERTISER_ID = null;
        StatsHelper.instance = null;
        URLDiskCache.instance = null;
        SspAssetCache.instance = null;
        ChromeTabsManager.instance = null;
        BrowserPreference.preferredPackage = null;
        RewardedVideoCacheManager.instance = null;
        RewardedVideoAd.instances.clear();
    }

    /**
     * Lets the SDK's start finish within the test that began it, then stops its registration, so
     * that none of it reaches the next test.
     */
    public static void settle() {
        SdkInitializer initializer = FenreRiaSdk.getInstance().initializer;
        if (initializer != null) {
            await(() -> initializer.ready);
            initializer.registrar.cancelPending();
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Initializes the SDK with the given credentials and waits for registration.
     */
    public static void initialize(String appKey, String appSecret) {
        FenreRiaSdk.initialize(app(), new SdkConfiguration(appKey, appSecret), null);
        await(FenreRiaSdk::isInitialized);
    }

    /**
     * Runs the main looper until the condition holds, for ten seconds at most.
     */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * The scripts the game script was handed, in order.
     */
    public static List<String> scripts() {
        List<String> scripts = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG)) {
            scripts.add(item.msg);
        }
        return scripts;
    }
}
