/*
 * Declares a data command that carries CallLogData items under its own key at protocol version
 * 1.1. It adds no properties of its own: createGroup and readFrom only delegate to IclDataCommand,
 * so what goes on the wire is whatever the base class writes. Instances may run in parallel and
 * more than one may exist at a time.
 */
package net.renlano.apps.desktopsmslite.command;

import app.connection.service.CommandExecutionContext;
import app.settings.PropertyGroup;
import app.settings.PropertyValueException;
import icl.ExecutionMode;
import icl.IclCommandResult;
import icl.IclDataCommand;

import net.renlano.apps.desktopsmslite.data.calllog.CallLogData;

public class CallLogOnlineUpdateDataCommand extends IclDataCommand<CallLogData> {
    /**
     * Receivers identify this command by the exact string getKey returns, so both sides must use
     * the same value.
     */
    public static final String COMMAND_NAME = "call-log-online-update-data.dsms.data.cmd.icl";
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
