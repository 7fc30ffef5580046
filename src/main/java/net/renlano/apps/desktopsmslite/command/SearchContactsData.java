/*
 * Carries one batch of contact data for a search session. SearchSessionData supplies the session
 * guid, last-in-batch flag and serial, non-executable behavior. Only the key and version are set
 * here.
 */
package net.renlano.apps.desktopsmslite.command;

import net.renlano.apps.desktopsmslite.data.contacts.ContactData;

public class SearchContactsData extends SearchSessionData<ContactData> {

    // constants
    public static final String DATA_NAME = "search-contacts-request-data.dsms.data.cmd.icl";
    private static final int VERSION_MAJOR = 1;
    /**
     * Major and minor version reported with the key.
     */
    private static final int VERSION_MINOR = 1;

    //region Ctors
    public SearchContactsData() {
        super();
    }

    public SearchContactsData(String searchSessionGuid) {
        // The guid links this batch to its search session.
        super(searchSessionGuid);
    }
    //endregion


    //region SearchSessionData impl overrides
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

}
