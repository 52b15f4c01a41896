package app.sdk.internal;

import com.fenreria.sdk.core.AppLifecycleListener;

/**
 * Ties registration to app visibility. Going to the background cancels pending work and resets the
 * failure count. Coming to the foreground restarts retries.
 */
public class LifecycleHandler implements AppLifecycleListener {
    public final SdkInitializer initializer;

    public LifecycleHandler(SdkInitializer initializer) {
        this.initializer = initializer;
    }

    @Override
    public void onForeground() {
        // If foreground event happens after SDK is initialized and registration has been canceled (by onBackground),
        // let's re-start the registration (but only if it's not already registered, i.e. we have no response)
        if(initializer.ready && !initializer.registrar.isRegistered()) {
            // After onBackground, failureCount is zero, so this calls register at once instead of
            // starting a timer.
            initializer.registrar.reScheduleRetry();
        }
    }

    @Override
    public void onBackground() {
        // On background event, cancel any pending requests or timers
        initializer.registrar.cancelPending();
    }

}
