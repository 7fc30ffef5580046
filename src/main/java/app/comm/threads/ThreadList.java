package app.comm.threads;

import java.util.ArrayList;
import java.util.List;

public class ThreadList {
    private final List<Thread> threads = new ArrayList<>();

    public void addThread(Thread thread) {
        threads.add(thread);
    }

    public void clearThreads() {
        threads.clear();
    }

    /**
     * Only live threads are interrupted. An interrupt only sets a flag that each thread must
     * check.
     */
    public void interruptAll() {
        for (Thread thread : threads) {
            if (thread.isAlive()) {
                thread.interrupt();
            }
        }
    }

    /**
     * Thread.start() throws on any thread started before, even one that has finished, so only
     * threads never started are started.
     */
    public void startAll() {
        for (Thread thread : threads) {
            if (thread.getState() == Thread.State.NEW) {
                thread.start();
            }
        }
    }
}
