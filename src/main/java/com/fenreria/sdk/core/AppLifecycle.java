/*
 * Counts the app's activities through Android activity lifecycle callbacks, once this instance is
 * registered with the Application. The count of started activities decides foreground and
 * background state. Listeners are notified only when that count crosses between zero and one. A
 * weak reference keeps the current resumed activity without holding it in memory.
 */
package com.fenreria.sdk.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

/**
 * application lifecycle
 */

public class AppLifecycle implements Application.ActivityLifecycleCallbacks {
    /**
     * Raised in onActivityCreated and lowered in onActivityDestroyed, in step with
     * createdActivities.
     */
    public int createdActivityCount = 0;
    public int startedActivityCount = 0;
    public WeakReference<Activity> resumedActivityRef;
    /**
     * Time in milliseconds of the last move to background; it stays 0 until the first one.
     */
    public long lastInActiveTime = 0;

    public final List<Activity> createdActivities = new LinkedList<>();
    public final List<AppLifecycleListener> listeners = new LinkedList<>();

    public AppLifecycle(Context context) {
        context.getApplicationContext();
    }

    /**
     * about to show UI
     */
    @Override
    public void onActivityStarted(Activity activity) {
        // Only the change from 0 to 1 fires onForeground. Starting a second activity (count 1 to
        // 2) fires nothing.
        startedActivityCount++;
        boolean bInForeground = startedActivityCount == 1;
        if (bInForeground) {
            // Listeners are copied to an array so a listener may add or remove listeners while
            // being notified.
            AppLifecycleListener[] listenersArray = listeners.toArray(new AppLifecycleListener[0]);
            for (AppLifecycleListener listener : listenersArray) {
                listener.onForeground();
            }
        }
    }

    /**
     * UI no more visiable
     */
    @Override
    public void onActivityStopped(Activity activity) {
        startedActivityCount--;
        // The less-or-equal test still signals background if the count ever drops below zero.
        boolean bInBackground = startedActivityCount <= 0;
        if (bInBackground) {
            lastInActiveTime = System.currentTimeMillis();
            AppLifecycleListener[] listenersArray = listeners.toArray(new AppLifecycleListener[0]);
            for (AppLifecycleListener listener : listenersArray) {
                listener.onBackground();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        lastCreatedTime = System.currentTimeMillis();
        createdActivityCount++;
        createdActivities.add(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        createdActivities.remove(activity);
        createdActivityCount--;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Clearing on pause makes getResumeActivity return null until the next onActivityResumed.
        if (resumedActivityRef != null) {
            resumedActivityRef.clear();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumedActivityRef = new WeakReference<>(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    public void addAppLifecycleListener(AppLifecycleListener listener) {
        listeners.add(listener);
    }

    public void removeAppLifecycleListener(AppLifecycleListener listener) {
        listeners.remove(listener);
    }

    public Activity getResumeActivity() {
        if (resumedActivityRef != null) {
            return resumedActivityRef.get();
        }

        return null;
    }

    public boolean isAppInForground() {
        return startedActivityCount > 0;
    }

    public List<Activity> getCreatedActivies() {
        // Returns the live list, so callers see later changes.
        return createdActivities;
    }

    public int numStartedActivities() {
        return startedActivityCount;
    }

    public int numCreatedActivities() {
        return createdActivityCount;
    }

    public long getLastInActiveTime() {
        return lastInActiveTime;
    }

    public long lastCreatedTime;
}
