package app.task.executor;

import app.connection.service.CommandExecutionContext;
import icl.IclCommand;

import java.util.concurrent.Callable;

/**
 * Runs one command against its request on a pool thread. The result is paired with the command
 * that produced it, so callers know which loader finished.
 */
public class LoadTask implements Callable<LoadResult> {
    private final IclCommand loader;
    private final CommandExecutionContext request;

    public LoadTask(IclCommand loader, CommandExecutionContext request) {
        this.loader = loader;
        this.request = request;
    }

    @Override
    public LoadResult call() throws Exception {
        var serviceCommand = request;
        var result = loader.execute(serviceCommand);
        return new LoadResult(loader, result);
    }
}
