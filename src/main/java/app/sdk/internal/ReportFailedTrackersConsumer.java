package app.sdk.internal;

import com.fenreria.sdk.core.AdTrackersManager;

import io.reactivex.functions.Consumer;

/**
 * Saves the failed urls about to be reported again, so the stored list holds only the network urls
 * that were kept.
 */
public class ReportFailedTrackersConsumer implements Consumer<String[]> {
    public final AdTrackersManager manager;

    public ReportFailedTrackersConsumer(AdTrackersManager manager) {
        this.manager = manager;
    }

    @Override
    public void accept(String[] failedTrackers) throws Exception {
        AdTrackersManager.saveFailedTrackers(manager, failedTrackers);
    }
}
