/*
 * Carries one batch of ConversationData items produced by ConversationsUpdateRequest. The key and
 * version identify the payload to the peer. It is only transmitted and never executed.
 */
package net.renlano.apps.desktopsmslite.command;

import app.connection.service.CommandExecutionContext;
import icl.ExecutionMode;
import icl.IclCommandException;
import icl.IclCommandResult;
import icl.IclDataCommand;
import net.renlano.apps.desktopsmslite.data.objects.conversation.ConversationData;

public class ConversationsUpdateData extends IclDataCommand<ConversationData> {

    // constants
    public static final String DATA_NAME = "conversations-update-request-data.dsms.data.cmd.icl";
    /**
     * Major and minor version reported with the key.
     */
    private static final int VERSION_MAJOR = 1;
    private static final int VERSION_MINOR = 1;

    //region IclObject impl overrides
    @Override
    public String getKey() {
        return DATA_NAME;
    }

    @Override
    public int getMajorVersion() {
        return VERSION_MAJOR;
    }

    @Override
    public int getMinorVersion() {
        return VERSION_MINOR;
    }
    //endregion

    //region IclCommand
    @Override
    public IclCommandResult execute(CommandExecutionContext commandExecutionContext) throws IclCommandException {
        // This is a data payload, so executing it always throws.
        throw new IclCommandException();
    }

    @Override
    public ExecutionMode getExecutionMode() {
        // Serial execution keeps the batches in the order they were queued.
        return ExecutionMode.SerialExecution;
    }

    @Override
    public boolean isSingleInstance() {
        // Not single-instance, so many batches from one request may be queued together.
        return false;
    }
    //endregion

}
