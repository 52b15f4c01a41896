package app.sdk.internal;

import com.fenreria.sdk.core.AdTrackersManager;

/**
 * Saves the failed urls about to be reported again, so the stored list holds only the network urls
 * that were kept. The save is TrackersFlushConsumer's.
 */
public class ReportFailedTrackersConsumer extends TrackersFlushConsumer {
    public ReportFailedTrackersConsumer(AdTrackersManager manager) {
        super(manager);
    }
}
