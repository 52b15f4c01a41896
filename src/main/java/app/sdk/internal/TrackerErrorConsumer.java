package app.sdk.internal;

import android.util.Log;

import com.fenreria.sdk.core.AdTrackersManager;
import com.fenreria.sdk.core.Config;

import io.reactivex.functions.Consumer;

/**
 * Logs a failure to save the failed urls; the list in memory stays as it is.
 */
public class TrackerErrorConsumer implements Consumer<Throwable> {
    public final AdTrackersManager manager;

    public TrackerErrorConsumer(AdTrackersManager manager) {
        this.manager = manager;
    }

    @Override
    public void accept(Throwable throwable) throws Exception {
        Log.w(Config.TAG, "saving failed trackers failed", throwable);
    }
}
