package com.fenreria.sdk.core;

import app.sdk.internal.LifecycleHandler;
import app.sdk.internal.RegistrationRetryTask;
import app.sdk.internal.SdkInitializer;
import app.sdk.internal.StatsConfigProvider;

import android.app.Application;
import android.content.Context;

import com.fenreria.sdk.core.chrometabs.ChromeTabsManager;
import com.fenreria.sdk.core.stat.StatsHelper;

import java.util.LinkedList;
import java.util.List;

/**
 * The SDK's entry point. initialize joins its parts once; the SDK counts as initialized when the
 * server registration has its response.
 */
public class FenreRiaSdk {
    public static final FenreRiaSdk instance = new FenreRiaSdk();

    public Application application;
    public SdkConfiguration sdkConfiguration;
    public AppLifecycle appLifecycle;
    public SdkInitializer initializer;
    public final List<SdkInitializationListener> initializationListeners = new LinkedList<>();

    public static FenreRiaSdk getInstance() {
        return instance;
    }

    public static boolean isInitialized() {
        SdkInitializer initializer = instance.initializer;
        return initializer != null && initializer.registrar.isRegistered();
    }

    /**
     * Call on the main thread. The listener, which may be null, is told with the ones added later.
     */
    public static synchronized void initialize(Application application, SdkConfiguration configuration,
                                               SdkInitializationListener listener) {
        if (instance.initializer != null) {
            return;
        }
        instance.application = application;
        instance.sdkConfiguration = configuration;
        if (listener != null) {
            instance.addInitializationListener(listener);
        }
        instance.appLifecycle = new AppLifecycle(application);
        application.registerActivityLifecycleCallbacks(instance.appLifecycle);
        instance.initializer = new SdkInitializer(application, configuration, instance::notifyInitialized);
        instance.appLifecycle.addAppLifecycleListener(new LifecycleHandler(instance.initializer));
        instance.initializer.initialize();
        StatsHelper.initialize(application, new StatsConfigProvider(instance.initializer));
        ChromeTabsManager.initialize(application);
    }

    /**
     * Retries the registration now unless it is done, in flight or waiting for its timer. Before
     * the advertising id is resolved, the registration starts by itself.
     */
    public void tryInitialize() {
        if (initializer != null && initializer.ready) {
            new RegistrationRetryTask(initializer.registrar).run();
        }
    }

    public void notifyInitialized() {
        // A copy, so a listener may remove itself while being told.
        for (SdkInitializationListener listener : initializationListeners.toArray(new SdkInitializationListener[0])) {
            listener.onInitializationFinished();
        }
    }

    public void addInitializationListener(SdkInitializationListener listener) {
        if (!initializationListeners.contains(listener)) {
            initializationListeners.add(listener);
        }
    }

    public void removeInitializationListener(SdkInitializationListener listener) {
        initializationListeners.remove(listener);
    }

    public Application getApplication() {
        return application;
    }

    public Context getContext() {
        return application == null ? null : application.getApplicationContext();
    }

    public AppLifecycle getAppLifecycle() {
        return appLifecycle;
    }

    public SdkConfiguration getSdkConfiguration() {
        return sdkConfiguration;
    }

    public String getAppProcessName() {
        return Application.getProcessName();
    }
}
