/*
 * Pairs a FutureTask with the key of the command it belongs to, so TaskList can look up entries by
 * key and GUID.
 */
package app.task.executor;

import icl.IclGuidBase;

import java.util.concurrent.FutureTask;

public class TaskEntry {
    private final FutureTask task;
    private final IclGuidBase key;

    public TaskEntry(IclGuidBase key, FutureTask task) {
        this.task = task;
        this.key = key;
    }

    public IclGuidBase getKey() {
        return key;
    }

    public FutureTask getTask() {
        return task;
    }
}
