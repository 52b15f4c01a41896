package app.sdk.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.fenreria.sdk.core.FenreRiaSdk;
import com.fenreria.sdk.core.AppLifecycle;
import com.fenreria.sdk.core.Config;
import com.fenreria.sdk.core.SdkConfiguration;
import com.fenreria.sdk.core.bean.RegisterResponse;
import com.fenreria.sdk.core.net.api.API;
import com.fenreria.sdk.core.net.base.HttpRequest;
import com.fenreria.sdk.core.net.base.RequestCallback;
import com.fenreria.sdk.core.utils.NetworkUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

/**
 * Owns the single registration request, the backoff timer and the connectivity receiver. At most
 * one request is in flight. A non-null response means registered.
 */
public class RegistrationManager {
    public final Context context;
    public final SdkConfiguration configuration;
    public final RegistrationListener listener; // here listener is just the SdkInitializer, no need for multiple listeners

    public HttpRequest request; // not null if we have a pending call
    public Disposable retryTimer; // not null if there is a pending timer

    public int failureCount = 0;
    public RegisterResponse response; // not null if we have the response

    /**
     * Guards only receiverRegistered and the receiver registration calls.
     */
    public final Object lock = new Object();
    public boolean receiverRegistered = false;

    public interface RegistrationListener {

    }

    public RegistrationManager(Context context, SdkConfiguration configuration, RegistrationListener listener) {
        this.context = context;
        this.configuration = configuration;
        this.listener = listener;
    }

    /**
     * The handle is cleared first, so register and later retryIfIdle checks see no pending timer.
     */
    private void onRetryTimer(Long timerValue) {
        this.retryTimer = null;
        this.register();
    }

    public boolean isRegistered() {
        return this.response != null;
    }
    public final boolean isRequestPending() {
        return this.request != null;
    }

    public void register() {
        // We may have no request but still have a timer pending, so we don't check for retryTimer here
        // If there is a pending retry period, that's fine - doesn't matter, register will still be called
        if(this.isRequestPending()) {
            return; // already a registration request pending. Do not send another one
        }
        this.request = API.initRequest(
                this.configuration.getAppKey(),
                this.configuration.getAppSecret(),
                Config.ADVERTISER_ID,
                new RequestCallback<RegisterResponse>() {
                    @Override
                    public void onSuccessed(RegisterResponse response) {
                        // Cleared before cancelPending, so the finished request is not cancelled.
                        request = null;

                        RegistrationManager.this.response = response;
                        // If we have the server response, the SDK is initialized and we don't need any pending registration calls
                        RegistrationManager.this.cancelPending();

                        synchronized (lock) {
                            if (receiverRegistered) {
                                context.unregisterReceiver(connectivityReceiver);
                            }
                        }
                        // Notify that SDK is initialized
                        ((SdkInitializer) RegistrationManager.this.listener).initListener.onInitializationFinished();
                    }

                    @Override
                    public void onFailed(int errorCode, String error, String originalError) {
                        request = null;
                        failureCount++;
                        reScheduleRetry();
                        // Also listens for connectivity changes so a reconnect can retry sooner.
                        // receiverRegistered keeps this to a single registration.
                        registerNetworkReceiver(RegistrationManager.this);
                    }

                    @Override
                    public void onError() {
                        request = null;
                        failureCount++;
                        reScheduleRetry();
                        registerNetworkReceiver(RegistrationManager.this);
                    }
                });
    }

    public static void registerNetworkReceiver(RegistrationManager registrar) {
        synchronized (registrar.lock) {
            if (!registrar.receiverRegistered) {
                registrar.receiverRegistered = true;
                IntentFilter filter = new IntentFilter();
                filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                registrar.context.registerReceiver(registrar.connectivityReceiver, filter);
            }
        }
    }

    public final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Retries only when connected, the app is in the foreground, and nothing is registered
            // or in flight.
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                if (NetworkUtils.isNetworkConnected(context)) {
                    AppLifecycle lifecycle = FenreRiaSdk.getInstance().getAppLifecycle();
                    if (null != lifecycle && lifecycle.isAppInForground()) {
                        if (!isRegistered() && !isRequestPending()) {
                            retryIfIdle(RegistrationManager.this);
                        }
                    }
                }
            }
        }
    };

    public void reScheduleRetry() {
        if (this.retryTimer != null) {
            // Only one timer is kept. The previous one is disposed before a new one starts.
            this.retryTimer.dispose();
        }
        // Quadratic backoff: failureCount 1, 2 and 3 give 10, 40 and 90 seconds. Zero failures
        // means register right away.
        int delaySeconds = (int) Math.pow(failureCount, 2.0) * 10;
        if (delaySeconds > 0) {
            // Observable.timer emits on the computation scheduler; onRetryTimer and register run
            // on the main thread, like the request callbacks and the connectivity receiver.
            this.retryTimer = Observable.timer(delaySeconds, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onRetryTimer);
        } else {
            this.register();
        }
    }

    public void cancelPending() {
        // Resetting failureCount makes the next reScheduleRetry register immediately.
        this.failureCount = 0;
        if (this.retryTimer != null) {
            this.retryTimer.dispose();
            this.retryTimer = null;
        }
        if (this.request != null) {
            this.request.cancel();
            this.request = null;
        }
    }

    public static void retryIfIdle(RegistrationManager registrar) {
        synchronized (registrar) {
            // Skips when a timer is already waiting, so a connectivity change does not cut an
            // active backoff short. Otherwise cancelPending resets the count and reScheduleRetry
            // registers at once.
            if (!registrar.isRegistered() && !registrar.isRequestPending() && registrar.retryTimer == null) {
                registrar.cancelPending();
                registrar.reScheduleRetry();
            }
        }
    }
}
