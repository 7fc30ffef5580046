/*
 * Final result of a contacts search. The session guid and result count are serialized by
 * SearchSessionResult, and only the key is defined here.
 */
package net.renlano.apps.desktopsmslite.command;

public class SearchContactsResult extends SearchSessionResult {

    // constants
    public static final String RESULT_NAME = "result.search-contacts-request.dsms.cmd.icl";

    //region Ctors
    public SearchContactsResult() {
        super();
    }

    public SearchContactsResult(
            String sourceCommandGuid, String searchSessionGuid, int searchResultCount) {
        // Pairs the request guid with the session guid and the number of contacts found.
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
