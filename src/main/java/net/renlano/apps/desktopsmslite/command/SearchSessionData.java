/*
 * Base for data batches streamed during a search session. It serializes the session guid and a
 * last-in-batch flag, so the peer can group batches and see where one ends. Every subclass is
 * transmitted only: execute throws, and execution is serial and multi-instance. Subclasses add the
 * key and version.
 */
package net.renlano.apps.desktopsmslite.command;

import app.connection.service.CommandExecutionContext;
import app.settings.PropertyGroup;
import app.settings.PropertyValueException;
import icl.ExecutionMode;
import icl.IclCommandException;
import icl.IclCommandResult;
import icl.IclDataCommand;
import app.icl.data.IclDataBase;

public abstract class SearchSessionData<TIclDataObject extends IclDataBase> extends IclDataCommand<TIclDataObject> {

    // Fields
    private String searchSessionGuid;
    /**
     * Set through setLastInBatch before the batch is queued. It stays false otherwise.
     */
    private boolean lastInBatch;

    //region Ctor
    protected SearchSessionData() {

    }

    protected SearchSessionData(String searchSessionGuid) {
        this.searchSessionGuid = searchSessionGuid;
    }
    //endregion

    //region IclObject impl overrides
    @Override
    public PropertyGroup createGroup() throws PropertyValueException {
        PropertyGroup propertyGroup = super.createGroup();

        propertyGroup.putString("SearchSessionGuid", searchSessionGuid);
        // Always written, so a receiver can tell false from missing.
        propertyGroup.putBoolean("IsLastInBatch", lastInBatch);

        return propertyGroup;
    }

    @Override
    public void readFrom(PropertyGroup propertyGroup) throws PropertyValueException {
        super.readFrom(propertyGroup);

        searchSessionGuid = propertyGroup.getString("SearchSessionGuid");
        // Missing flags read as false, matching an unset batch.
        lastInBatch = propertyGroup.getBoolean("IsLastInBatch", false);
    }
    //endregion

    //region IclCommand impl overrides
    @Override
    public IclCommandResult execute(CommandExecutionContext commandExecutionContext) throws IclCommandException {
        // Data batches are never run as commands, so execute always throws.
        throw new IclCommandException();
    }

    @Override
    public ExecutionMode getExecutionMode() {
        // Serial execution keeps the batches of one session in their queued order.
        return ExecutionMode.SerialExecution;
    }

    @Override
    public boolean isSingleInstance() {
        // Several batches of the same session must coexist, so this is not single-instance.
        return false;
    }
    //endregion

    //region Properties
    public void setLastInBatch(boolean lastInBatch) {
        // Only marks the flag. It does not send or close the batch.
        this.lastInBatch = lastInBatch;
    }
    //endregion

}
