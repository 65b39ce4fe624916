/*
 * RxJava Scheduler that runs work on the thread of the given Handler: createWorker hands out
 * HandlerWorkers that share that handler, and scheduleDirect posts a ScheduledRunnable whose
 * dispose removes it from the queue.
 */
package app.scheduler;

import android.os.Handler;

import io.reactivex.rxjava3.disposables.Disposable;

import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.core.Scheduler.Worker;

import java.util.concurrent.TimeUnit;

public final class HandlerScheduler extends Scheduler {
    public final Handler handler;

    public HandlerScheduler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public final Worker createWorker() {
        return new HandlerWorker(this.handler);
    }

    @Override
    public final Disposable scheduleDirect(Runnable runnable, long delay, TimeUnit timeUnit) {
        if (runnable == null) {
            throw new NullPointerException("run == null");
        }
        if (timeUnit == null) {
            throw new NullPointerException("unit == null");
        }
        ScheduledRunnable scheduled = new ScheduledRunnable(this.handler, runnable);
        // Posted without a worker tag, so no worker's dispose removes it.
        this.handler.postDelayed(scheduled, timeUnit.toMillis(delay));
        return scheduled;
    }
}
