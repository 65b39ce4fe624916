package app.citymap;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs tasks on a single background thread.
 */
public final class BackgroundExecutor
{
    public final ExecutorService executor;
    private static BackgroundExecutor instance;

    public BackgroundExecutor()
    {
        // One worker thread, so submitted tasks run one at a time in submission order.
        executor = Executors.newSingleThreadExecutor();
    }

    public static synchronized BackgroundExecutor getInstance()
    {
        if (instance == null)
            instance = new BackgroundExecutor();
        return instance;
    }

    /**
     * Runs a task on the background thread.
     *
     * @param runnable the task to run
     */
    public final void runInBackground(Runnable runnable)
    {
        executor.execute(runnable);
    }

}
