/*
 * Batch of CallLogData items that CallLogUpdateRequestCommand fills and enqueues while paging the
 * call log, keyed by its own command name at version 1.1. The guid passed to the constructor ties
 * each batch to the request's search session.
 */
package net.renlano.apps.desktopsmslite.command;

import net.renlano.apps.desktopsmslite.data.calllog.CallLogData;

public class CallLogUpdateRequestDataCommand extends SearchSessionData<CallLogData> {
    public static final String COMMAND_NAME = "call-log-update-request-data.dsms.data.cmd.icl";
    private static final int MAJOR_VERSION = 1;
    private static final int MINOR_VERSION = 1;

    public CallLogUpdateRequestDataCommand() {}

    public CallLogUpdateRequestDataCommand(String searchSessionGuid) {
        super(searchSessionGuid);
    }

    @Override
    public String getKey() {
        return COMMAND_NAME;
    }

    @Override
    public int getMajorVersion() {
        return MAJOR_VERSION;
    }

    @Override
    public int getMinorVersion() {
        return MINOR_VERSION;
    }
}
