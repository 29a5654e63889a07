/*
 * A lazily created singleton that supplies the Android main-thread scheduler for delivering
 * results and RxJava's io scheduler for blocking work.
 */
package com.yn.oblerex.transform.scheduler;

import rx.Scheduler;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SchedulerProviderImpl implements SchedulerProvider {

    private static SchedulerProviderImpl instance;

    private SchedulerProviderImpl() {
    }

    /**
     * synchronized, so two threads calling first at the same time cannot each create an instance;
     * every later call returns the same object.
     */
    public static synchronized SchedulerProviderImpl getInstance() {
        if (instance == null) {
            instance = new SchedulerProviderImpl();
        }
        return instance;
    }

    @Override
    public Scheduler getMainScheduler() {
        return AndroidSchedulers.mainThread();
    }

    @Override
    public Scheduler getIoScheduler() {
        return Schedulers.io();
    }
}
