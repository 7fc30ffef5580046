/*
 * Searches contacts by name and streams them back with their phone numbers. After the
 * READ_CONTACTS check, each cursor row is loaded into a Contact, given its phone numbers and added
 * to the current data object. Full batches are enqueued on the context and replaced by fresh
 * objects for the same search session. The leftover batch is sent flagged last, and the result
 * reports how many contacts were produced.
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
import net.renlano.apps.desktopsmslite.data.contacts.ContactData;
import net.renlano.apps.desktopsmslite.queries.ContactQuery;
import net.renlano.apps.desktopsmslite.database.contacts.Contact;

public class SearchContactsCommand extends SearchCommand {

    private static final String LOG_TAG = "SrchContReqC";

    public static final String COMMAND_NAME = "search-contacts-request.dsms.cmd.icl";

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

        SearchContactsData data = new SearchContactsData(getSearchSessionGuid());

        try (Cursor cursor = ContactQuery.searchContactsByName(context.getContext(), getSearchString())) {
            if (cursor == null) {
                // A null cursor yields a null result rather than a result with a zero count.
                return null;
            }

            // A batch size of zero or below never equals the counter, so all contacts then arrive
            // in the single final batch.
            int batchSize = AppPrefs.getContactSearchUpdateListSize(context.getContext());

            int updatesCount = 0;
            int batchSizeCounter = 0;
            if (cursor.moveToFirst()) {
                do {

                    Contact contact = null;

                    // Any exception from loading is logged and leaves contact null, so a thrown
                    // error and a null return both end in the CommandException below.
                    try {
                        contact = ContactQuery.loadContact(context.getContext(), cursor);
                    }
                    catch(Exception ex) {
                        Log.e(LOG_TAG, ex.getMessage(), ex);
                    }

                    if (contact == null) {
                        // This aborts the whole search, but batches already enqueued remain sent.
                        throw new CommandException("Failed to get contact info: cursor returned NULL.");
                    }

                    // Retried once if the first attempt fails.
                    try {
                        ContactQuery.loadPhoneNumbers(context.getContext(), contact);
                    }
                    catch (Exception ignored) {
                        // An exception from this second attempt is not caught here and leaves
                        // execute.
                        ContactQuery.loadPhoneNumbers(context.getContext(), contact);
                    }

                    data.addData(new ContactData(contact));

                    batchSizeCounter += 1;

                    // With a batch size of 2 and 5 contacts, batches go out after contacts 2 and
                    // 4. Contact 5 is sent alone by the final block, flagged last.
                    if (batchSizeCounter == batchSize) {
                        if (cursor.isLast()) {
                            data.setLastInBatch(true);
                        }
                        context.enqueueCommand(data);
                        data = new SearchContactsData(getSearchSessionGuid());
                        batchSizeCounter = 0;
                    }

                    updatesCount += 1;
                } while (!this.isCancelled() && !Thread.currentThread().isInterrupted() && cursor.moveToNext());

                if (this.isCancelled()) {
                    Log.d(LOG_TAG, "Command execution was cancelled on request.");
                }

                // Interruption suppresses the last batch, but cancellation alone does not.
                if (data.getData().size() > 0 && !Thread.currentThread().isInterrupted()) {
                    Log.d(LOG_TAG, String.format("Ready to send update command with %s objects.", data.getData().size()));
                    data.setLastInBatch(true);
                    context.enqueueCommand(data);
                }

                Log.d(LOG_TAG, String.format("Command completed, message updates generated: %s.", updatesCount));

                return new SearchContactsResult(getGuid(), getSearchSessionGuid(), updatesCount);
            }
        }

        // Reached when the search matched no rows: nothing is enqueued and the count is 0.
        return new SearchContactsResult(getGuid(), getSearchSessionGuid(), 0);
    }

    @Override
    public ExecutionMode getExecutionMode() {
        return ExecutionMode.CancelPreviouslyRunning;
    }
}
