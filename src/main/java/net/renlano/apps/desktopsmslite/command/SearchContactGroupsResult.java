/*
 * Final result of a contact groups search. SearchSessionResult serializes the session guid and
 * result count. This class contributes only its result key.
 */
package net.renlano.apps.desktopsmslite.command;

public class SearchContactGroupsResult extends SearchSessionResult {

    // constants
    public static final String RESULT_NAME = "result.search-contactgroups-request.dsms.cmd.icl";

    //region Ctors
    public SearchContactGroupsResult() {
        super();
    }

    public SearchContactGroupsResult(
            String sourceCommandGuid, String searchSessionGuid, int searchResultCount) {
        // The source command guid identifies the request. The count reports how many groups were
        // found.
        super(sourceCommandGuid, searchSessionGuid, searchResultCount);
    }
    //endregion

    //region SearchSessionResult impl overrides
    @Override
    public String getKey() {
        return RESULT_NAME;
    }
    //endregion

}
