package app.sdk.internal;

import android.util.Log;

import com.fenreria.sdk.core.AdTrackersManager;
import com.fenreria.sdk.core.Config;

import io.reactivex.functions.Consumer;

/**
 * Receives, on the main thread, the failed urls still waiting after a tracker is done.
 */
public class TrackerSuccessConsumer implements Consumer<String[]> {
    public final AdTrackersManager manager;

    public TrackerSuccessConsumer(AdTrackersManager manager) {
        this.manager = manager;
    }

    @Override
    public void accept(String[] pendingTrackers) throws Exception {
        Log.d(Config.TAG, "failed trackers still pending: " + pendingTrackers.length);
    }
}
