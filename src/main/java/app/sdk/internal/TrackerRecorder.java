/*
 * Appends a reported tracker URL to the manager's shared list and trims the list to the newest 200
 * entries. It never calls onNext or onComplete, so subscribers see only the side effect.
 */
package app.sdk.internal;

import com.fenreria.sdk.core.AdTrackersManager;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public class TrackerRecorder implements ObservableOnSubscribe<Void> {
    public final AdTrackersManager manager;
    public final String url;

    public TrackerRecorder(AdTrackersManager manager, String url) {
        this.manager = manager;
        this.url = url;
    }

    @Override
    public void subscribe(ObservableEmitter<Void> e) {
        manager.reportedTrackers.add(url);
        // Once the list grows past 200 entries, drop the oldest ones
        if (manager.reportedTrackers.size() > 200L) {
            while (manager.reportedTrackers.size() > 200L) {
                // Index 0 holds the oldest entry because new URLs go on the end, so adding a 201st
                // URL removes exactly one.
                manager.reportedTrackers.remove(0);
            }
        }
    }
}
