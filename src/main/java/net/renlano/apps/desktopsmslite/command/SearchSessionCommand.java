/*
 * Base for search requests that belong to a search session. It adds the session guid to
 * serialization and marks every subclass single-instance. Subclasses read the guid through
 * getSearchSessionGuid.
 */
package net.renlano.apps.desktopsmslite.command;

import app.settings.PropertyGroup;
import app.settings.PropertyValueException;
import icl.IclCommand;

public abstract class SearchSessionCommand extends IclCommand {

    //region Fields
    private String searchSessionGuid;
    //endregion

    //region IclObject impl overrides
    @Override
    public PropertyGroup createGroup() throws PropertyValueException {
        PropertyGroup propertyGroup = super.createGroup();

        // Written under the same key that readFrom, SearchSessionData and SearchSessionResult use.
        propertyGroup.putString("SearchSessionGuid", searchSessionGuid);

        return propertyGroup;
    }

    @Override
    public void readFrom(PropertyGroup propertyGroup) throws PropertyValueException {
        super.readFrom(propertyGroup);

        // Filled only by readFrom, since there is no setter or constructor for it.
        searchSessionGuid = propertyGroup.getString("SearchSessionGuid");
    }

    @Override
    public boolean isSingleInstance() {
        // Single-instance for every search command unless a subclass overrides it.
        return true;
    }
    //endregion

    //region Properties
    protected String getSearchSessionGuid() {
        // Lets subclasses tag their data and result objects with the same session.
        return searchSessionGuid;
    }
    //endregion

}
