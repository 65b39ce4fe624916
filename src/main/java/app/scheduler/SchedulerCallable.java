/*
 * Callable that returns an RxJava Scheduler chosen by kind: 0 is the main-thread HandlerScheduler,
 * 2 computation, 3 io, 4 newThread, and any other value, 1 included, the single-thread scheduler.
 */
package app.scheduler;

import io.reactivex.rxjava3.core.Scheduler;

import java.util.concurrent.Callable;

public final class SchedulerCallable implements Callable {
    public final int kind;

    public SchedulerCallable(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object call() {
        // Every branch returns getScheduler(), so this switch does not change the result; the
        // choice is made there.
        switch (this.kind) {
            case 0:
                return getScheduler();
            case 2:
                return getScheduler();
            case 3:
                return getScheduler();
            case 4:
                return getScheduler();
            default:
                return getScheduler();
        }
    }

    public final Scheduler getScheduler() {
        switch (this.kind) {
            case 0:
                return MainScheduler.DEFAULT;
            case 2:
                return io.reactivex.rxjava3.schedulers.Schedulers.computation();
            case 3:
                return io.reactivex.rxjava3.schedulers.Schedulers.io();
            case 4:
                return io.reactivex.rxjava3.schedulers.Schedulers.newThread();
            default:
                return io.reactivex.rxjava3.schedulers.Schedulers.single();
        }
    }
}
