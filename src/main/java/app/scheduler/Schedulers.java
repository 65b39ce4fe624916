/*
 * Builds the main-thread scheduler once, at class load, from SchedulerCallable kind 0.
 */
package app.scheduler;

import io.reactivex.rxjava3.internal.util.ExceptionHelper;

import io.reactivex.rxjava3.core.Scheduler;

public abstract class Schedulers {
    public static final Scheduler scheduler;

    static {
        SchedulerCallable callable = new SchedulerCallable(0);
        Scheduler result;
        try {
            result = (Scheduler) callable.call();
            if (result == null) {
                throw new NullPointerException("Scheduler Callable returned null");
            }
        } catch (Throwable e) {
            // This also catches the null check's own exception; a runtime exception leaving the
            // static block reaches the first user of the class as ExceptionInInitializerError.
            throw ExceptionHelper.wrapOrThrow(e);
        }
        scheduler = result;
    }
}
