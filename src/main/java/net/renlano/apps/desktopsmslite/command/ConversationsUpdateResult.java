/*
 * Result of a conversations update request. It adds nothing beyond the base result's guid and
 * reports its own key and version, because the conversations themselves travel in the queued
 * ConversationsUpdateData commands.
 */
package net.renlano.apps.desktopsmslite.command;

import app.settings.PropertyGroup;
import app.settings.PropertyValueException;
import icl.IclCommandResult;

public class ConversationsUpdateResult extends IclCommandResult {

    // constants
    public static final String RESULT_NAME = "result.conversations-update-request.dsms.cmd.icl";
    private static final int VERSION_MAJOR = 1;
    private static final int VERSION_MINOR = 1;

    //region Ctors
    public ConversationsUpdateResult() {
    }

    /**
     * Binds the result to the request that produced it through the guid.
     */
    public ConversationsUpdateResult(String guid) {
        super(guid);
    }
    //endregion

    //region IclObject impl overrides
    @Override
    public String getKey() {
        return RESULT_NAME;
    }

    @Override
    public PropertyGroup createGroup() throws PropertyValueException {
        // No extra properties. The group is exactly what the base result writes.
        return super.createGroup();
    }

    @Override
    public int getMajorVersion() {
        return VERSION_MAJOR;
    }

    @Override
    public int getMinorVersion() {
        return VERSION_MINOR;
    }

    @Override
    public void readFrom(PropertyGroup propertyGroup) throws PropertyValueException {
        // Nothing to restore beyond the base result's own properties.
        super.readFrom(propertyGroup);
    }
    //endregion

}
