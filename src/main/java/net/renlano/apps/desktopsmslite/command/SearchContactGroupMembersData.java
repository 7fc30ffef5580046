/*
 * Carries one batch of contact group member data for a search session. The session guid,
 * last-in-batch flag and execution behavior come from SearchSessionData. This class only supplies
 * the key and version.
 */
package net.renlano.apps.desktopsmslite.command;

import net.renlano.apps.desktopsmslite.data.contacts.ContactGroupMemberData;

public class SearchContactGroupMembersData extends SearchSessionData<ContactGroupMemberData> {

    // constants
    public static final String DATA_NAME = "search-contactgroupmembers-request-data.dsms.data.cmd.icl";
    private static final int VERSION_MAJOR = 1;
    /**
     * Major and minor version reported through the overrides below.
     */
    private static final int VERSION_MINOR = 1;

    //region Ctors
    public SearchContactGroupMembersData() {
        super();
    }

    public SearchContactGroupMembersData(String searchSessionGuid) {
        // The guid ties this batch to the search session whose results it carries.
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
