/*
 * Searches contact groups matching the search string and streams them back in pages. After the
 * READ_CONTACTS check, each cursor row becomes a ContactGroup that is added to the current data
 * object. A full page is enqueued on the context and replaced by a fresh object for the same
 * search session. The partial page left at the end is sent flagged last, and the result reports
 * how many groups were produced.
 */
package net.renlano.apps.desktopsmslite.command;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.util.Log;

import androidx.core.content.ContextCompat;

import app.connection.service.CommandException;
import app.connection.service.CommandExecutionContext;
import icl.ExecutionMode;
import icl.IclCommandResult;
import net.renlano.apps.desktopsmslite.AppPrefs;
import net.renlano.apps.desktopsmslite.data.contacts.ContactGroupData;
import net.renlano.apps.desktopsmslite.queries.GroupQuery;
import net.renlano.apps.desktopsmslite.database.contacts.ContactGroup;

public class SearchContactGroupsCommand extends SearchCommand {

    private static final String LOG_TAG = "SrchCGReqC";

    public static final String COMMAND_NAME = "search-contactgroups-request.dsms.cmd.icl";

    private static final int MIN_VERSION = 1;
    private static final int MAX_VERSION = 1;

    @Override
    public String getKey() {
        return COMMAND_NAME;
    }

    @Override
    public int getMajorVersion() {
        return MAX_VERSION;
    }

    @Override
    public int getMinorVersion() {
        return MIN_VERSION;
    }

    @Override
    public IclCommandResult execute(CommandExecutionContext context) throws CommandException {
        if (ContextCompat.checkSelfPermission(context.getContext(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            Log.e(LOG_TAG, "Permission READ_CONTACTS not granted.");
            throw new CommandException("Permission READ_CONTACTS not granted.");
        }

        SearchContactGroupsData data = new SearchContactGroupsData(getSearchSessionGuid());

        // The try-with-resources block closes the cursor on every exit, including the early return
        // and thrown exceptions.
        try (Cursor cursor = GroupQuery.searchGroups(context.getContext(), getSearchString())) {
            if (cursor == null) {
                // A null cursor yields a null result rather than a result with a zero count.
                return null;
            }

            // A page size of zero or below never matches the counter, so every group then goes out
            // in the final page.
            int pageSize = AppPrefs.getContactGroupSearchPageSize(context.getContext());

            int updatesCount = 0;
            int pageSizeCounter = 0;
            if (cursor.moveToFirst()) {
                do {
                    ContactGroup group = GroupQuery.groupFromCursor(cursor);

                    // A null group aborts the command with CommandException. Pages enqueued before
                    // this point stay sent.
                    if (group == null) {
                        throw new CommandException("Failed to get contact group info: cursor returned NULL.");
                    }

                    data.addData(new ContactGroupData(group));

                    pageSizeCounter += 1;

                    // With a page size of 3 and 6 rows, the second page fills on the last row, is
                    // flagged last and sent, and the final block finds nothing left. With 7 rows,
                    // pages end at rows 3 and 6 unflagged, and row 7 goes out as the flagged final
                    // page.
                    if (pageSizeCounter == pageSize) {
                        if (cursor.isLast()) {
                            data.setLastInBatch(true);
                        }
                        context.enqueueCommand(data);
                        data = new SearchContactGroupsData(getSearchSessionGuid());
                        pageSizeCounter = 0;
                    }

                    updatesCount += 1;
                }
                while (!this.isCancelled() && !Thread.currentThread().isInterrupted() && cursor.moveToNext());

                if (this.isCancelled()) {
                    Log.d(LOG_TAG, "Command execution was cancelled on request.");
                }

                // Interruption suppresses the remaining page, while cancellation alone still lets
                // it be sent.
                if (data.getData().size() > 0 && !Thread.currentThread().isInterrupted()) {
                    Log.d(LOG_TAG, String.format("Ready to send update command with %s objects.", data.getData().size()));
                    data.setLastInBatch( true);
                    context.enqueueCommand(data);
                }

                Log.d(LOG_TAG, String.format("Command completed, message updates generated: %s.", updatesCount));

                return new SearchContactGroupsResult(getGuid(), getSearchSessionGuid(), updatesCount);
            }
        }

        // Reached when the cursor has no rows: nothing is enqueued and the count is 0.
        return new SearchContactGroupsResult(getGuid(), getSearchSessionGuid(), 0);
    }

    @Override
    public ExecutionMode getExecutionMode() {
        return ExecutionMode.CancelPreviouslyRunning;
    }
}
