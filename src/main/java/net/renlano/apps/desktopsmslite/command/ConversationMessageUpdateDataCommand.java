/*
 * Declares a data command carrying ConversationMessageData items, identified by its key string at
 * protocol version 1.1. It adds no properties of its own: createGroup and readFrom only pass
 * through to IclDataCommand. It may run in parallel with other commands and is not
 * single-instance.
 */
package net.renlano.apps.desktopsmslite.command;

import app.connection.service.CommandExecutionContext;
import app.settings.PropertyGroup;
import app.settings.PropertyValueException;
import icl.ExecutionMode;
import icl.IclCommandResult;
import icl.IclDataCommand;

import net.renlano.apps.desktopsmslite.data.objects.conversation.ConversationMessageData;

public class ConversationMessageUpdateDataCommand extends IclDataCommand<ConversationMessageData> {
    /**
     * Receivers match on this string rather than on the class name, so it must stay identical on
     * both sides.
     */
    public static final String COMMAND_NAME = "conversation-message-online-update-data.dsms.data.cmd.icl";
    private static final int MAJOR_VERSION = 1;
    private static final int MINOR_VERSION = 1;

    @Override
    public String getKey() {
        return COMMAND_NAME;
    }

    @Override
    public PropertyGroup createGroup() throws PropertyValueException {
        PropertyGroup group = super.createGroup();


        return group;
    }

    @Override
    public int getMajorVersion() {
        return MAJOR_VERSION;
    }

    @Override
    public int getMinorVersion() {
        return MINOR_VERSION;
    }

    @Override
    public void readFrom(PropertyGroup group) throws PropertyValueException {
        super.readFrom(group);

    }

    @Override
    public IclCommandResult execute(CommandExecutionContext executionContext) {
        return null;
    }

    @Override
    public ExecutionMode getExecutionMode() {
        return ExecutionMode.ParallelExecution;
    }

    @Override
    public boolean isSingleInstance() {
        return false;
    }
}
