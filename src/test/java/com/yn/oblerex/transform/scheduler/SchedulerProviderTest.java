/*
 * Checks that SchedulerProviderImpl's io scheduler runs work off the main looper's thread and that
 * its main scheduler brings the result back onto it. A two-slot array records the thread seen at
 * each stage, because a lambda can only write into an effectively final holder. The wait is on the
 * second slot because delivery on the main thread comes last.
 */
package com.yn.oblerex.transform.scheduler;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.os.Looper;

import com.yn.oblerex.AppTestCase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rx.Observable;

/**
 * Blocking work runs off the main thread; results come back on it.
 */
@RunWith(RobolectricTestRunner.class)
public class SchedulerProviderTest extends AppTestCase {

    @Test
    public void ioWorkIsDeliveredOnTheMainThread() {
        SchedulerProvider provider = SchedulerProviderImpl.getInstance();
        final Thread[] seen = new Thread[2];
        Observable.just(1)
                .observeOn(provider.getIoScheduler())
                .map(i -> {
                    seen[0] = Thread.currentThread();
                    return i;
                })
                .observeOn(provider.getMainScheduler())
                .subscribe(i -> seen[1] = Thread.currentThread());
        await("result on main", () -> seen[1] != null);
        assertNotSame(Looper.getMainLooper().getThread(), seen[0]);
        assertSame(Looper.getMainLooper().getThread(), seen[1]);
    }
}
