package app.sdk.internal;

import com.fenreria.sdk.core.AdTrackersManager;

import io.reactivex.functions.Action;

/**
 * Ends the chain of a tracker that is done; nothing is left to do then.
 */
public class TrackerCompleteAction implements Action {
    public final AdTrackersManager manager;

    public TrackerCompleteAction(AdTrackersManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() throws Exception {
    }
}
