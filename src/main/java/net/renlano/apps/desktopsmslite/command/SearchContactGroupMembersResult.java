/*
 * Final result of a contact group members search. It reports the session guid and result count
 * through SearchSessionResult, and adds only its own key.
 */
package net.renlano.apps.desktopsmslite.command;

public class SearchContactGroupMembersResult extends SearchSessionResult {

    // constants
    public static final String RESULT_NAME = "result.search-contactgroupmembers-request.dsms.cmd.icl";

    //region Ctors
    public SearchContactGroupMembersResult() {
        super();
    }

    public SearchContactGroupMembersResult(
            String sourceCommandGuid, String searchSessionGuid, int searchResultCount) {
        // The source command guid links the result to the request. The count tells how many items
        // the session produced.
        super(sourceCommandGuid, searchSessionGuid, searchResultCount);
    }
    //endregion

    //region SearchSessionResult
    @Override
    public String getKey() {
        return RESULT_NAME;
    }
    //endregion

}
