/*
 * Emits the remaining failed tracker URLs as one array, but only when the given URL was among
 * them. That URL is removed first, so it is left out of the array. The stream completes in both
 * cases and emits nothing when the URL is absent.
 */
package app.sdk.internal;

import com.fenreria.sdk.core.AdTrackersManager;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.List;

public class PendingTrackersSource implements ObservableOnSubscribe<String[]> {
    public final AdTrackersManager manager;
    public final String url;

    public PendingTrackersSource(AdTrackersManager manager, String url) {
        this.manager = manager;
        this.url = url;
    }

    @Override
    public void subscribe(ObservableEmitter<String[]> e) {
        // Only a url found among the failed ones triggers a flush of the remaining failed urls
        if (manager.failedTrackers.contains(this.url)) {
            manager.failedTrackers.remove(this.url);
            List<String> trackers = manager.failedTrackers;
            // The array is built after the removal, so failed [a, b, c] with url b emits [a, c].
            e.onNext(trackers.toArray(new String[trackers.size()]));
        }
        e.onComplete();
    }
}
