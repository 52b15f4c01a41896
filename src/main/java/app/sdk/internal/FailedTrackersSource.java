/*
 * Wraps an AdTrackersManager as an RxJava ObservableOnSubscribe whose failed-tracker list is read
 * afresh at every subscription.
 */
package app.sdk.internal;

import com.fenreria.sdk.core.AdTrackersManager;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.List;

/**
 * Emits one snapshot array of the manager's failed urls, then completes.
 */
public class FailedTrackersSource implements ObservableOnSubscribe<String[]> {
    public final AdTrackersManager manager;

    public FailedTrackersSource(AdTrackersManager manager) {
        this.manager = manager;
    }

    @Override
    public void subscribe(ObservableEmitter<String[]> e) {
        // The list is read when subscribed, not when constructed, so each subscriber gets the
        // contents of that moment.
        List<String> trackers = manager.failedTrackers;
        e.onNext(trackers.toArray(new String[trackers.size()]));
        e.onComplete();
    }
}
