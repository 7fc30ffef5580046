/*
 * Process-wide holder of two executors: a fixed-size pool of background-priority threads and an
 * executor that runs code on the main thread. getInstance creates the single instance lazily on
 * first use.
 */
package app.task.executor;

import android.os.Process;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile TaskExecutor instance;
    private static final int processorCount = Runtime.getRuntime().availableProcessors();

    private final ThreadPoolExecutor pool;
    private final Executor mainExecutor;

    private TaskExecutor() {
        final var threadFactory = new PriorityThreadFactory(Process.THREAD_PRIORITY_BACKGROUND);
        // Core and maximum sizes are equal, so 4 processors give 8 threads. The queue is
        // unbounded, so extra tasks wait instead of being rejected, and the 60-second keep-alive
        // does not apply to core threads.
        pool = new ThreadPoolExecutor(processorCount * 2,
                processorCount * 2, 60, TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(), threadFactory);
        mainExecutor = new MainThreadExecutor();
    }

    public static TaskExecutor getInstance() {
        // The first null check skips locking once the instance exists. The second check, made
        // under the lock, stops two threads from each building an instance.
        if(TaskExecutor.instance == null) {
            synchronized (TaskExecutor.class) {
                if (instance == null) {
                    instance = new TaskExecutor();
                }
            }
        }

        return instance;
    }

    public ThreadPoolExecutor getPool() {
        return pool;
    }

    public Executor getMainExecutor() {
        return mainExecutor;
    }
}
