package app.scheduler;

import android.os.Handler;

import disposable.Disposable;

import reactive.Scheduler;
import reactive.Worker;

import java.util.concurrent.TimeUnit;

public final class HandlerScheduler extends Scheduler {
    public final Handler handler;

    public HandlerScheduler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Each worker shares this handler, but disposing one removes only the messages it tagged.
     */
    @Override
    public final Worker createWorker() {
        return new HandlerWorker(this.handler);
    }

    @Override
    public final Disposable scheduleDirect(Runnable runnable, TimeUnit timeUnit) {
        if (runnable == null) {
            throw new NullPointerException("run == null");
        }
        if (timeUnit == null) {
            throw new NullPointerException("unit == null");
        }
        ScheduledRunnable scheduled = new ScheduledRunnable(this.handler, runnable);
        // Posted without a worker tag, so no worker's dispose removes it; the delay is always 0
        // whatever the unit.
        this.handler.postDelayed(scheduled, timeUnit.toMillis(0));
        return scheduled;
    }
}
