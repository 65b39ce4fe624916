/*
 * Checks that Schedulers.scheduler runs its work on the main looper, holds delayed work until the
 * looper's clock reaches it, and drops work whose Disposable or worker was disposed.
 */
package app.scheduler;

import static org.junit.Assert.assertEquals;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.disposables.Disposable;

@RunWith(RobolectricTestRunner.class)
public class MainSchedulerTest {

    @Test
    public void runsWorkOnTheMainLooperAfterItsDelayUnlessDisposed() {
        List<String> ran = new ArrayList<>();
        Scheduler.Worker worker = Schedulers.scheduler.createWorker();
        // The task records whether it ran on the main looper, so the final list proves which
        // thread it used.
        worker.schedule(() -> ran.add("delayed on main " + (Looper.myLooper() == Looper.getMainLooper())), 100, TimeUnit.MILLISECONDS);
        Schedulers.scheduler.scheduleDirect(() -> ran.add("now"));
        Disposable cancelled = Schedulers.scheduler.scheduleDirect(() -> ran.add("cancelled"), 50, TimeUnit.MILLISECONDS);
        cancelled.dispose();
        Scheduler.Worker disposedWorker = Schedulers.scheduler.createWorker();
        disposedWorker.schedule(() -> ran.add("disposed worker"), 10, TimeUnit.MILLISECONDS);
        disposedWorker.dispose();

        // Idling without moving the clock runs only the undelayed task, and the disposed tasks
        // never show up.
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("now"), ran);
        // Moving the clock 100 ms runs the delayed task; the 50 ms and 10 ms tasks stay absent
        // because they were disposed.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(Arrays.asList("now", "delayed on main true"), ran);
    }
}
