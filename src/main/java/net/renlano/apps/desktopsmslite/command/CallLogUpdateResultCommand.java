/*
 * Result that CallLogUpdateRequestCommand returns once its call log batches are enqueued. It
 * carries no fields of its own; createGroup and readFrom only delegate to IclCommandResult.
 */
package net.renlano.apps.desktopsmslite.command;

import app.settings.PropertyGroup;
import app.settings.PropertyValueException;
import icl.IclCommandResult;

public class CallLogUpdateResultCommand extends IclCommandResult {
    /**
     * Built from the request's key with a "result." prefix, so the pair stays matched if the
     * request name changes.
     */
    public static final String RESULT_COMMAND_NAME = "result." + CallLogUpdateRequestCommand.COMMAND_NAME;
    private static final int MAJOR_VERSION = 1;
    private static final int MINOR_VERSION = 1;

    public CallLogUpdateResultCommand() {
        super();
    }

    /**
     * The request passes its own getGuid here, which links this result to the command it answers.
     */
    public CallLogUpdateResultCommand(String sourceRequestCommandId) {
        super(sourceRequestCommandId);
    }

    @Override
    public String getKey() {
        return RESULT_COMMAND_NAME;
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
}
