/*
 * A Runnable that carries a Priority for PriorityThreadPool ordering; its run body is empty, so an
 * instance does no work unless it is subclassed.
 */
package app.task.executor;

public class PriorityRunnable implements Runnable {
    private final Priority priority;

    public PriorityRunnable(Priority priority) {
        this.priority = priority;
    }

    public Priority getPriority() {
        return priority;
    }

    @Override
    public void run() {

    }
}
