/*
 * Base for search session commands that also carry a search text. It writes SearchString after the
 * parent's properties and restores it after the parent's read, and subclasses reach it through
 * getSearchString.
 */
package net.renlano.apps.desktopsmslite.command;

import app.settings.PropertyGroup;
import app.settings.PropertyValueException;

public abstract class SearchCommand extends SearchSessionCommand {
    private String searchString;

    @Override
    public PropertyGroup createGroup() throws PropertyValueException {
        PropertyGroup group = super.createGroup();
        group.putString("SearchString", searchString);
        return group;
    }

    @Override
    public void readFrom(PropertyGroup group) throws PropertyValueException {
        super.readFrom(group);
        searchString = group.getString("SearchString");
    }

    protected String getSearchString() {
        return searchString;
    }
}
