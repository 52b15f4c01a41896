/*
 * Resolves the advertising id on an IO thread and stores it in Config and in preferences. Then, on
 * the main thread, it marks itself ready and starts server registration. The RegistrationManager
 * it creates gets this object as its listener and casts it back to reach initListener once
 * registration succeeds. LifecycleHandler reads ready to decide whether a foreground event should
 * restart registration.
 */
package app.sdk.internal;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.fenreria.sdk.core.Config;
import com.fenreria.sdk.core.SdkConfiguration;
import com.fenreria.sdk.core.SdkInitializationListener;
import com.fenreria.sdk.core.utils.PreferenceUtils;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class SdkInitializer implements RegistrationManager.RegistrationListener {
    public final Application application;
    public final SdkInitializationListener initListener;
    public final RegistrationManager registrar;

    public boolean ready = false; // If SDK is initialized (advertisingId resolved, config initialized). Not related to server registration

    public SdkInitializer(Application application, SdkConfiguration sdkConfig, SdkInitializationListener initListener) {
        this.application = application;
        this.initListener = initListener;
        this.registrar = new RegistrationManager(application, sdkConfig, this);
    }

    public final void initialize() {
        // These are set synchronously, before the async lookup starts, so they are in place by the
        // time register() builds its request.
        Config.VERSION = "0.4.0";
        Config.CLIENT = "android_" + Build.VERSION.RELEASE;
        final Context applicationContext = this.application.getApplicationContext();
        Observable.create((ObservableOnSubscribe<Boolean>) e -> {
            AdvertisingIdClient.Info idInfo = null;
            Config.ADVERTISER_ID = PreferenceUtils.getString(applicationContext, "advertiser_id", "");
            try {
                // This is a blocking call, which is why the whole block is subscribed on
                // Schedulers.io() and not on the main thread.
                idInfo = AdvertisingIdClient.getAdvertisingIdInfo(applicationContext);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            // If the lookup throws, the id read from preferences is kept, or an empty string when
            // none was saved.
            String advId = (null != idInfo) ? idInfo.getId() : Config.ADVERTISER_ID;
            Config.ADVERTISER_ID = advId;
            // The value is written back every time. A fresh id replaces the saved one, and a
            // failed lookup rewrites the same saved value.
            PreferenceUtils.putString(applicationContext, "advertiser_id", advId);
            e.onNext(true);
            e.onComplete();
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onAdvertiserIdResolved);
    }
    private void onAdvertiserIdResolved(Boolean isAdverIdResolved) {
        this.ready = true; // no matter if adId is resolved or not, we set ready to true
        // register() returns early while a request is pending, so a second call to initialize()
        // does not send a second concurrent request.
        registrar.register();
    }

}
