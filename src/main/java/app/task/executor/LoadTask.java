package app.task.executor;

import app.connection.service.CommandExecutionContext;
import icl.IclCommand;

import java.util.concurrent.Callable;

/**
 * Runs one command with its execution context on a pool thread. The result is paired with the
 * command that produced it, so callers know which loader finished.
 */
public class LoadTask implements Callable<LoadResult> {
    private final IclCommand loader;
    private final CommandExecutionContext executionContext;

    public LoadTask(IclCommand loader, CommandExecutionContext executionContext) {
        this.loader = loader;
        this.executionContext = executionContext;
    }

    @Override
    public LoadResult call() throws Exception {
        var result = loader.execute(executionContext);
        return new LoadResult(loader, result);
    }
}
