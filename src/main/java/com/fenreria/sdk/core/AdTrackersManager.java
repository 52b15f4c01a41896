/*
 * Reports ad tracking URLs with HTTP GET requests and retries the ones that failed. On
 * construction it loads the persisted failed-URL array on an IO thread, keeps only network URLs,
 * and retries them. It retries again each time the app comes to the foreground. reportTrackers
 * filters each URL and passes it to sendTrackerRequest. sendTrackerRequest handles the response on
 * the main thread and routes it either to recordTrackerDone or to addFailedTracker, which persists
 * the failed list on an IO thread. The lists are changed from main-thread callbacks and are not
 * synchronized.
 */
package com.fenreria.sdk.core;

import app.sdk.internal.FailedTrackersSource;
import app.sdk.internal.PendingTrackersSource;
import app.sdk.internal.ReportFailedTrackersConsumer;
import app.sdk.internal.TrackerCompleteAction;
import app.sdk.internal.TrackerErrorConsumer;
import app.sdk.internal.TrackerRecorder;
import app.sdk.internal.TrackerSuccessConsumer;
import app.sdk.internal.TrackersFlushConsumer;

import android.webkit.URLUtil;

import com.fenreria.sdk.core.net.base.HttpObservables;
import com.fenreria.sdk.core.net.base.HttpSchedulers;
import com.fenreria.sdk.core.net.http.Http;
import com.fenreria.sdk.core.utils.SerializeObject;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 上报埋点管理
 */

public class AdTrackersManager {
    /**
     * Each callback receives the tracker URL. Success fires only on HTTP 200. Failure fires on a
     * request error or on any non-200 code outside 3xx and 4xx.
     */
    public interface TrackerReportCallback {
        void onTackerReportSuccessed(String tracker);
        void onTackerReportFailed(String tracker);
    }
    /**
     * Storage key used both to load the failed-URL array in the constructor and to save it in
     * saveFailedTrackers.
     */
    public static final String OBJECT_REPORT_FAILED_TRACKERS = "fenreria.report_failed_trackers";

    /**
     * reportTrackers skips a URL found here unless it is also in failedTrackers.
     */
    public final List<String> reportedTrackers = new ArrayList<>();

    // 记录上报失败的埋点链接，需持久化
    public final List<String> failedTrackers = new ArrayList<>();
    /**
     * Dispatch loops iterate over an array copy, so a callback can add or remove callbacks while
     * being notified.
     */
    public final List<TrackerReportCallback> reportCallbacks = new LinkedList<>();

    /**
     * The holder class creates the singleton when it is first accessed, which is on the first
     * getInstance call.
     */
    public static class InstanceHolder {
        public static final AdTrackersManager instance = new AdTrackersManager();
    }

    public static synchronized AdTrackersManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Restores persisted failures and retries them, then subscribes to foreground events for later
     * retries.
     */
    public AdTrackersManager() {
        // 加载缓存的失败埋点至内存
        Observable.create(new ObservableOnSubscribe<String[]>() {
            @Override
            public void subscribe(ObservableEmitter<String[]> emitter) throws Exception {
                String[] trackers = SerializeObject.loadDataFromLocal(
                        FenreRiaSdk.getInstance().getApplication(),
                        OBJECT_REPORT_FAILED_TRACKERS, String[].class);
                // When nothing is stored, only completion is emitted, so the consumer never runs
                // and no retry starts.
                if (trackers != null) {
                    emitter.onNext(trackers);
                }
                emitter.onComplete();
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Consumer<String[]>() {
            @Override
            public void accept(String[] trackers) throws Exception {
                for (String tracker : trackers) {
                    // Only http and https entries are restored; any other entry is dropped.
                    if (URLUtil.isNetworkUrl(tracker)) {
                        failedTrackers.add(tracker);
                    }
                }
                reportFailedTrackers();
            }
        });

        // If no lifecycle object is available, no foreground listener is registered, and retries
        // happen only on construction or on explicit calls.
        AppLifecycle appLifecycle = FenreRiaSdk.getInstance().getAppLifecycle();
        if (appLifecycle != null) {
            appLifecycle.addAppLifecycleListener(new AppLifecycleListener() {
                @Override
                public void onForeground() {
                    reportFailedTrackers();
                }

                @Override
                public void onBackground() {

                }
            });
        }
    }

    /**
     * report failed trackers
     * 每次进入前台，重新上报
     */
    public void reportFailedTrackers() {
        // An empty list schedules no work.
        if (failedTrackers.size() == 0) {
            return;
        }
        // The array copy fixes the URLs for this pass, so later changes to failedTrackers do not
        // affect the reportTrackers loop below.
        String[] trackers = failedTrackers.toArray(new String[failedTrackers.size()]);

        Observable.create(new FailedTrackersSource(this))
        .subscribeOn(AndroidSchedulers.mainThread())
        .observeOn(Schedulers.io())
        .subscribe(new ReportFailedTrackersConsumer(this));


        // 上报埋点
        reportTrackers(trackers);

    }

    /**
     * Writes the whole array under the storage key so that the next construction can reload it.
     */
    public static void saveFailedTrackers(AdTrackersManager manager, String[] trackers) {
        SerializeObject.saveDataToLocal(FenreRiaSdk.getInstance().getApplication(),
                OBJECT_REPORT_FAILED_TRACKERS, trackers);
    }

    /**
     * 去重并上报埋点
     */
    public void reportTrackers(String[] trackers) {
        // A URL is sent if it was never reported, or if it is listed as failed. For example, a URL
        // in both lists is sent again, while a URL only in reportedTrackers is skipped.
        for (String tracker : trackers) {
            // 上报失败埋点列表，可能会有没上报成功的
            if (!reportedTrackers.contains(tracker)
                    || failedTrackers.contains(tracker)) {
                // Non-network URLs are dropped silently, with no failure callback and no retry
                // entry.
                if (URLUtil.isNetworkUrl(tracker)) {
                    Observable.create(new TrackerRecorder(this, tracker))
                            .subscribeOn(AndroidSchedulers.mainThread())
                            .subscribe();
                    sendTrackerRequest(tracker);
                }
            }

        }
    }


    /**
     * Sets up the completion pipeline: the source runs on the main thread, the flush step runs on
     * IO, and the final consumers run on the main thread. It is used for 200 and for 3xx/4xx
     * responses.
     */
    public static void recordTrackerDone(final AdTrackersManager manager, final String tracker) {
        Observable.create(new PendingTrackersSource(manager, tracker))
        .subscribeOn(AndroidSchedulers.mainThread())
        .observeOn(Schedulers.io())
        .doOnNext(new TrackersFlushConsumer(manager))
        // notify listeners on the main thread
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new TrackerSuccessConsumer(manager), new TrackerErrorConsumer(manager), new TrackerCompleteAction(manager));

    }

    public void addTrackerReportCallback(TrackerReportCallback callback) {
        reportCallbacks.add(callback);
    }

    public void removeTrackerReportCallback(TrackerReportCallback callback) {
        reportCallbacks.remove(callback);
    }

    /**
     * Result handling uses integer division of the code by 100. For example, 200 counts as
     * success. 302 or 404 give 3 or 4, so the URL is recorded as done with no callbacks and no
     * retry. 500 gives 5, so the URL is added for retry and failure callbacks fire. 204 gives 2
     * and also takes the failure branch.
     */
    public final void sendTrackerRequest(String tracker) {
        Single.create(HttpObservables.getString(tracker, null))
        .subscribeOn(HttpSchedulers.http())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Consumer<Http.HttpResult<String>>() {
            @Override
            public void accept(Http.HttpResult<String> httpResult) throws Exception {
                int code = httpResult.code;
                if (code == HttpURLConnection.HTTP_OK) {
                    // The URL is recorded before callbacks are told, so listeners run after
                    // completion handling has been scheduled.
                    recordTrackerDone(AdTrackersManager.this, tracker);
                    // notify report successed
                    for (TrackerReportCallback callback : reportCallbacks.toArray(new TrackerReportCallback[]{})) {
                        callback.onTackerReportSuccessed(tracker);
                    }
                } else if (code / 100 != 3 && code / 100 != 4) {
                    addFailedTracker(tracker);
                    notifyReportFailed(tracker);
                } else {
                    // code / 100 == 3 || 4
                    recordTrackerDone(AdTrackersManager.this, tracker);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Network and parse errors are treated the same as a retryable status code.
                handleReportError(tracker, throwable);
            }
        });
    }

    private void handleReportError(String tracker, Throwable e) {
        addFailedTracker(tracker);
        notifyReportFailed(tracker);
    }

    /**
     * The duplicate check and the add run on the main thread. If the URL is already present,
     * nothing is emitted and nothing is saved. Otherwise the full list is copied and saved on an
     * IO thread.
     */
    public final void addFailedTracker(final String tracker) {
        Observable.create(new ObservableOnSubscribe<String[]>() {
            @Override
            public void subscribe(ObservableEmitter<String[]> emitter) throws Exception {
                if (!failedTrackers.contains(tracker)) {
                    failedTrackers.add(tracker);
                    String[] trackers = failedTrackers.toArray(new String[failedTrackers.size()]);
                    emitter.onNext(trackers);
                    emitter.onComplete();
                }
            }
        })
        .subscribeOn(AndroidSchedulers.mainThread())
        .observeOn(Schedulers.io())
        .subscribe(new Consumer<String[]>() {
            @Override
            public void accept(String[] allTrackers) throws Exception {
                saveFailedTrackers(AdTrackersManager.this, allTrackers);
            }
        });
    }

    /**
     * Iterates over a copy so callbacks can unregister themselves during dispatch.
     */
    public final void notifyReportFailed(String tracker) {
        for (TrackerReportCallback callback : reportCallbacks.toArray(new TrackerReportCallback[]{})) {
            callback.onTackerReportFailed(tracker);
        }
    }
}
