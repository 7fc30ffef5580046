/*
 * Immutable pair of a command and the result its execution returned, so a finished load can be
 * matched back to the command that produced it.
 */
package app.task.executor;

import icl.IclCommand;
import icl.IclCommandResult;

public class LoadResult {
    private final IclCommand loader;
    private final IclCommandResult data;

    public LoadResult(IclCommand loader, IclCommandResult data) {
        this.loader = loader;
        this.data = data;
    }

    public IclCommand getLoader() {
        return loader;
    }

    public IclCommandResult getData() {
        return data;
    }
}
