package com.yn.oblerex.transform.scheduler;

import rx.Scheduler;

/**
 * Where results are delivered (main) and where blocking work runs (io).
 */
public interface SchedulerProvider {
    Scheduler getMainScheduler();

    Scheduler getIoScheduler();
}
