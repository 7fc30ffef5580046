/*
 * Thread pool that orders waiting tasks by Priority instead of by arrival. submit wraps each
 * PriorityRunnable in a comparable future task and passes it to execute. The PriorityBlockingQueue
 * then hands out the highest-priority waiting task first. A task that starts a new core thread
 * runs at once and never enters the queue, so ordering only matters once all core threads are
 * busy.
 */
package app.task.executor;

import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PriorityThreadPool extends ThreadPoolExecutor {
    public PriorityThreadPool(final int corePoolSize, final int maximumPoolSize, final long keepAliveTime,
                              final TimeUnit unit, final ThreadFactory threadFactory) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, new PriorityBlockingQueue<Runnable>(), threadFactory);
    }

    @SuppressWarnings("unchecked")
    @Override
    public Future<?> submit(Runnable task) {
        final var ft = new PriorityFutureTask((PriorityRunnable)task);
        execute(ft);
        return ft;
    }

    private static final class PriorityFutureTask extends FutureTask<PriorityRunnable> implements Comparable<PriorityFutureTask> {
        private final PriorityRunnable task;

        public PriorityFutureTask(final PriorityRunnable task) {
            super(task, null);
            this.task = task;
        }

        @Override
        public int compareTo(final PriorityFutureTask another) {
            final var left = this.task.getPriority();
            final var right = another.task.getPriority();
            // The reversed subtraction sorts higher ordinals first. For example, this HIGH (2)
            // against LOW (0) gives 0 - 2 = -2, so HIGH leaves the queue first. Equal priorities
            // give 0, and no order is guaranteed between them.
            return right.ordinal() - left.ordinal();
        }
    }
}
