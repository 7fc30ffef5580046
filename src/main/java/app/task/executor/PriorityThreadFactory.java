/*
 * Creates plain threads that first set their own Android scheduling priority to a configured value
 * and then run the given task.
 */
package app.task.executor;

import android.os.Process;

import java.util.concurrent.ThreadFactory;

public class PriorityThreadFactory implements ThreadFactory {

    private final int priority;

    public PriorityThreadFactory(int priority) {
        this.priority = priority;
    }

    @Override
    public Thread newThread( Runnable r) {
        // The priority is set inside the new thread because Process.setThreadPriority(int) acts on
        // the calling thread; any failure is ignored so the task still runs at default priority.
        final var runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    Process.setThreadPriority(PriorityThreadFactory.this.priority);
                } catch (final Throwable ignore) {
                }
                r.run();
            }
        };

        return new Thread(runnable);
    }
}
