/*
 * Answers a search whose search string is a comma-separated list of contact group ids by listing
 * each group's members with their contacts and phone numbers. execute checks the READ_CONTACTS
 * permission and parses the ids. For each group it walks the membership rows, loads the matching
 * contact and adds a membership record to the current data object. When that object reaches the
 * configured batch size, it is enqueued on the context and replaced by a fresh one for the same
 * search session. Leftover items go out as a final batch flagged last, and the returned result
 * carries the total member count.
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
import net.renlano.apps.desktopsmslite.data.contacts.ContactGroupMemberData;
import net.renlano.apps.desktopsmslite.queries.ContactQuery;
import net.renlano.apps.desktopsmslite.queries.GroupQuery;
import net.renlano.apps.desktopsmslite.database.contacts.Contact;
import net.renlano.apps.desktopsmslite.database.contacts.ContactGroup;
import net.renlano.apps.desktopsmslite.database.contacts.GroupMembership;

public class SearchContactGroupMembersCommand extends SearchCommand {

    private static final String LOG_TAG = "SrchCGMReqC";

    /**
     * Key under which this command is registered and matched.
     */
    public static final String COMMAND_NAME = "search-contactgroupmembers-request.dsms.cmd.icl";

    private static final int MIN_VERSION = 1;
    private static final int MAX_VERSION = 1;

    @Override
    public String getKey() {
        return COMMAND_NAME;
    }

    /**
     * The major version reports MAX_VERSION and the minor version reports MIN_VERSION, so this
     * command announces version 1.1.
     */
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
        // The check runs before any data object exists, so a refused permission enqueues nothing
        // and surfaces only as the thrown CommandException.
        if (ContextCompat.checkSelfPermission(context.getContext(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            Log.e(LOG_TAG, "Permission READ_CONTACTS not granted.");
            throw new CommandException("Permission READ_CONTACTS not granted.");
        }

        SearchContactGroupMembersData data = new SearchContactGroupMembersData(getSearchSessionGuid());

        // For example, "12,40" yields the ids 12 and 40. Each piece must be plain digits: a space
        // or an empty piece such as in "12,,40" makes Long.parseLong throw NumberFormatException
        // out of execute.
        String[] groupIds = getSearchString().split(",");

        long[] longGroupIds = new long[groupIds.length];

        for (int i = 0; i < groupIds.length; ++i) {
            longGroupIds[i] = Long.parseLong(groupIds[i]);
        }

        // A zero or negative size never equals the counter, which is at least 1 when compared, so
        // all members then travel in the single final batch.
        int batchSize = AppPrefs.getContactGroupSearchUpdateListSize(context.getContext());

        // updatesCount is the running total over all groups, while batchSizeCounter counts only
        // the items held in the current data object.
        int updatesCount = 0;
        int batchSizeCounter = 0;

        for (long groupId: longGroupIds) {
            try (Cursor cursor = GroupQuery.queryGroupMemberships(context.getContext(), groupId)) {
                // A failed membership query stops processing of the remaining groups.
                if (cursor == null) {
                    break;
                }

                if (cursor.moveToFirst()) {
                    do {
                        // The column indexes are looked up by name again for every row.
                        long membershipId = cursor.getLong(cursor.getColumnIndex("_id"));
                        long contactId = cursor.getLong(cursor.getColumnIndex("contact_id"));
                        long rawContactId = cursor.getLong(cursor.getColumnIndex("raw_contact_id"));

                        // The group lookup is repeated for each membership row and only decides
                        // whether the member is kept. If the group has no row, the member is
                        // skipped and not counted. The ContactGroup that is built carries only the
                        // id.
                        try (Cursor groupCursor = GroupQuery.queryGroupById(context.getContext(), groupId)) {
                            if (groupCursor == null) {
                                throw new CommandException("Failed to get contact group info: cursor returned NULL.");
                            }

                            if (groupCursor.moveToFirst()) {
                                ContactGroup group = new ContactGroup();

                                group.setId(groupId);
                                
                                // If the contact has no row, this membership is skipped without
                                // error and does not count.
                                try (Cursor contactCursor = ContactQuery.queryContactWithPhone(context.getContext(), contactId)) {
                                    if (contactCursor.moveToFirst()) {
                                        Contact contact = ContactQuery.loadContact(context.getContext(), contactCursor);
                                        if (contact == null) {
                                            // Throwing here aborts the whole command, but batches
                                            // already enqueued stay sent.
                                            throw new CommandException("Failed to get contact group info: cursor returned NULL.");
                                        }

                                        ContactQuery.loadPhoneNumbers(context.getContext(), contact);

                                        data.addData(new ContactGroupMemberData(new GroupMembership(membershipId, group, contact)));

                                        batchSizeCounter += 1;

                                        // With a batch size of 2 and 3 members, the first two go
                                        // out as one batch when the counter reaches 2 and is
                                        // reset. The third is sent by the final block after the
                                        // loops.
                                        if (batchSizeCounter == batchSize) {
                                            // Last only at the last member of the last group in
                                            // the list; later groups still send batches.
                                            if (cursor.isLast() && groupId == longGroupIds[longGroupIds.length - 1]) {
                                                data.setLastInBatch(true);
                                            }
                                            context.enqueueCommand(data);
                                            // The replacement object keeps the same search session
                                            // guid, so the receiver can join all batches into one
                                            // result set.
                                            data = new SearchContactGroupMembersData(getSearchSessionGuid());
                                            batchSizeCounter = 0;
                                        }

                                        updatesCount += 1;
                                    }
                                }
                            }
                        }
                    }
                    while (!this.isCancelled() && !Thread.currentThread().isInterrupted() && cursor.moveToNext());
                }
            }
        }

        if (this.isCancelled()) {
            Log.d(LOG_TAG, "Command execution was cancelled on request.");
        }

        // An interrupted thread suppresses this last batch, but a plain cancellation still sends
        // whatever was collected. If the final full batch was already enqueued, data is empty and
        // nothing more goes out.
        if (data.getData().size() > 0 && !Thread.currentThread().isInterrupted()) {
            Log.d(LOG_TAG, String.format("Ready to send update command with %s objects.", data.getData().size()));
            data.setLastInBatch(true);
            context.enqueueCommand(data);
        }

        Log.d(LOG_TAG, String.format("Command completed, message updates generated: %s.", updatesCount));

        // The count covers every member added, including members already sent in earlier batches.
        return new SearchContactGroupMembersResult(getGuid(), getSearchSessionGuid(), updatesCount);
    }

    @Override
    public ExecutionMode getExecutionMode() {
        return ExecutionMode.CancelPreviouslyRunning;
    }
}
