package com.fenreria.sdk.core.net.base;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

/**
 * The scheduler every blocking HTTP call subscribes on.
 */
public class HttpSchedulers {
    public static Scheduler http() {
        return Schedulers.io();
    }
}
