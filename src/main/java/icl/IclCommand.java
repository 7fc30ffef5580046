/*
 * Abstract base for commands: each subclass implements execute, which returns an IclCommandResult,
 * and reports its execution mode and single-instance flag. Every command inherits a random guid
 * from IclGuidBase.
 */
package icl;

import app.connection.service.CommandException;
import app.connection.service.CommandExecutionContext;

public abstract class IclCommand extends IclGuidBase {

    protected static final String COMMAND_FILE_NAME = "cmd.icl";
    public static final String NAME = "IclCommand";

    /**
     * Only cancel sets this flag and nothing in this class clears it, so a cancelled command stays
     * cancelled.
     */
    private boolean cancelled = false;

    protected IclCommand() {
    }

    @Override
    public String getTypeName() {
        return NAME;
    }

    /**
     * Only records the request; work stops only where code reads isCancelled.
     */
    public void cancel() {
        cancelled = true;
    }

    public abstract IclCommandResult execute(CommandExecutionContext executionContext)
            throws InterruptedException, IclCommandException, CommandException;

    public abstract ExecutionMode getExecutionMode();

    /**
     * Whether this platform runs the command; the connection refuses one that it can't.
     */
    public boolean isExecutable() {
        return true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public abstract boolean isSingleInstance();
}
