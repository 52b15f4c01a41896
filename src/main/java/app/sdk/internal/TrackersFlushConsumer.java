/*
 * Consumer end of a failed-tracker stream. Each emitted array of URLs is passed, together with the
 * manager, to AdTrackersManager.saveFailedTrackers.
 */
package app.sdk.internal;

import com.fenreria.sdk.core.AdTrackersManager;

import io.reactivex.functions.Consumer;

public class TrackersFlushConsumer implements Consumer<String[]> {
    public final AdTrackersManager manager;

    public TrackersFlushConsumer(AdTrackersManager manager) {
        this.manager = manager;
    }

    @Override
    public void accept(String[] failedTrackers) throws Exception {
        AdTrackersManager.saveFailedTrackers(manager, failedTrackers);
    }
}
