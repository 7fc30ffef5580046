/*
 * Base for the final result of a search session. It serializes the session guid and the number of
 * results on top of the base result. Subclasses add only a key, so all of them share version 1.1.
 */
package net.renlano.apps.desktopsmslite.command;

import app.settings.PropertyGroup;
import app.settings.PropertyValueException;
import icl.IclCommandResult;

public abstract class SearchSessionResult extends IclCommandResult {

    // constants
    private static final int VERSION_MAJOR = 1;
    /**
     * Subclasses do not override the version methods, so every search result reports these values.
     */
    private static final int VERSION_MINOR = 1;
    // Fields
    private String searchSessionGuid;
    private int searchResultCount;

    //region Ctor
    protected SearchSessionResult() {

    }

    protected SearchSessionResult(
            String sourceCommandGuid, String searchSessionGuid, int searchResultCount) {
        super(sourceCommandGuid);

        // Both fields stay at null and 0 when the no-argument constructor is used.
        this.searchResultCount = searchResultCount;
        this.searchSessionGuid = searchSessionGuid;
    }
    //endregion

    //region IclObject impl overrides
    @Override
    public PropertyGroup createGroup() throws PropertyValueException {
        PropertyGroup propertyGroup = super.createGroup();

        propertyGroup.putString("SearchSessionGuid", searchSessionGuid);
        // Written under the names readFrom reads back.
        propertyGroup.putInt("SearchResultCount", searchResultCount);

        return propertyGroup;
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
        super.readFrom(propertyGroup);

        searchSessionGuid = propertyGroup.getString("SearchSessionGuid");
        // A missing count reads as -1, distinct from a real count of zero.
        searchResultCount = propertyGroup.getInt("SearchResultCount", -1);
    }
    //endregion

}
