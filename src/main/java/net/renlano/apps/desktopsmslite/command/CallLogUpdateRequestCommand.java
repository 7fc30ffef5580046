/*
 * Answers a request for a page of the phone's call log, newest first, by reading CallLog.Calls and
 * streaming the rows back as CallLogUpdateRequestDataCommand batches through the execution
 * context. The requester sends LastCallLogId and RequestedCount, which readFrom restores; execute
 * uses them as a paging cursor, so the next page starts below the smallest id already sent. Each
 * batch holds up to the configured update list size, and the batch that ends the read is flagged
 * with setLastInBatch. After the batches are enqueued, a CallLogUpdateResultCommand tied to this
 * command's guid is returned.
 */
package net.renlano.apps.desktopsmslite.command;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.util.Log;

import androidx.core.content.ContextCompat;

import app.connection.service.CommandException;
import app.connection.service.CommandExecutionContext;
import app.settings.PropertyGroup;
import app.settings.PropertyValueException;
import icl.ExecutionMode;
import icl.IclCommandResult;

import net.renlano.apps.desktopsmslite.AppPrefs;
import net.renlano.apps.desktopsmslite.calllog.CallLogMapper;
import net.renlano.apps.desktopsmslite.data.calllog.CallLogData;
import net.renlano.apps.desktopsmslite.database.sms.CallLogEntry;

import java.util.ArrayList;
import java.util.List;

public class CallLogUpdateRequestCommand extends SearchSessionCommand {
    private static final String TAG = "CallLgUpdReqCmd";
    public static final String COMMAND_NAME = "call-log-update-request.dsms.cmd.icl";
    private static final int MAJOR_VERSION = 1;
    private static final int MINOR_VERSION = 1;

    /**
     * Id of the oldest entry the requester already has; -1, which is also the default when the
     * property is absent, means start at the newest entry.
     */
    private long lastCallLogId;
    /**
     * Total number of entries to send. 0 returns an empty result at once; any negative value,
     * including the -1 default, falls back to one update list size.
     */
    private int requestedCount;

    @Override
    public String getKey() {
        return COMMAND_NAME;
    }

    @Override
    public PropertyGroup createGroup() throws PropertyValueException {
        PropertyGroup group = super.createGroup();
        group.putLong("LastCallLogId", lastCallLogId);
        group.putInt("RequestedCount", requestedCount);
        return group;
    }

    @Override
    public int getMajorVersion() {
        return MAJOR_VERSION;
    }

    @Override
    public int getMinorVersion() {
        return MINOR_VERSION;
    }

    @Override
    public void readFrom(PropertyGroup group) throws PropertyValueException {
        super.readFrom(group);
        lastCallLogId = group.getLong("LastCallLogId", -1);
        requestedCount = group.getInt("RequestedCount", -1);
    }

    @Override
    public IclCommandResult execute(CommandExecutionContext executionContext) throws CommandException {
        // Checked before anything else, so even a zero-count request fails with CommandException
        // when the permission is missing.
        int permissionCheck = ContextCompat.checkSelfPermission(executionContext.getContext(), Manifest.permission.READ_CALL_LOG);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            Log.e(TAG, "Permission READ_CALL_LOG not granted.");
            throw new CommandException("Permission READ_CALL_LOG not granted.");
        }

        if (requestedCount == 0) {
            return new CallLogUpdateResultCommand(getGuid());
        }

        final String[] projection = new String[] {
            CallLog.Calls._ID,
            CallLog.Calls.NUMBER,
            CallLog.Calls.DATE,
            CallLog.Calls.DURATION,
            CallLog.Calls.TYPE,
            CallLog.Calls.CACHED_NAME,
            CallLog.Calls.CACHED_NUMBER_TYPE,
            CallLog.Calls.CACHED_NUMBER_LABEL,
        };

        final Uri uri = CallLog.Calls.CONTENT_URI;
        final List<String> queryArgs = new ArrayList<>();
        // -1 means no previous entry: start from the newest call log entry
        queryArgs.add(String.valueOf(lastCallLogId == -1 ? Long.MAX_VALUE : lastCallLogId));

        final int updateListSize = AppPrefs.getCallLogUpdateListSize(executionContext.getContext());
        // Strictly below the last id, combined with the _id DESC order, each page continues right
        // under the previous one without repeating rows. Example: lastCallLogId 500 yields ids
        // 499, 498 and so on downward.
        final String query = "_id < ?";
        Cursor cursor = null;
        // Working copy, so the requestedCount field keeps the value the requester sent. Example:
        // requestedCount -1 with an update list size of 20 reads at most 20 rows.
        int requested = requestedCount;
        int cursorPosition = 0;
        try {
            if (requested <= 0) {
                requested = updateListSize;
            }

            CallLogUpdateRequestDataCommand command = new CallLogUpdateRequestDataCommand(getSearchSessionGuid());
            cursor = executionContext.getContext().getContentResolver().query(uri, projection, query, queryArgs.toArray(new String[0]), "_id DESC");
            // The requested > 0 check also covers a non-positive update list size; a null or empty
            // cursor sends no data command, only the result.
            if (requested > 0 && cursor != null && cursor.moveToFirst()) {
                // itemCounter counts rows in the current batch and resets after each send;
                // cursorPosition counts rows across all batches and bounds the loop.
                int itemCounter = 0;
                do {
                    CallLogEntry entry = CallLogMapper.fromCursor(cursor);
                    command.addData(new CallLogData(entry));

                    ++itemCounter;
                    ++cursorPosition;
                    // Send a full batch and start a new one
                    if (itemCounter == updateListSize) {
                        // Flags the full batch as last when no row follows or the requested total
                        // is reached, leaving the batch after the loop empty so nothing more is
                        // sent. Example: requested 40 with size 20 flags the second full batch at
                        // position 40.
                        if (cursor.isLast() || requested == cursorPosition) {
                            command.setLastInBatch(true);
                        }

                        Log.d(TAG, String.format("Ready to send call log update command with %s call log objects.", command.getData().size()));
                        executionContext.enqueueCommand(command);
                        // The enqueued command is not reused; later rows go into a new batch with
                        // the same search session guid.
                        command = new CallLogUpdateRequestDataCommand(getSearchSessionGuid());
                        itemCounter = 0;
                    }
                } while (cursorPosition < requested && !isCancelled() && !Thread.currentThread().isInterrupted() && cursor.moveToNext());
                if (isCancelled()) Log.d(TAG, "Command execution was cancelled on request.");
                // A leftover partial batch is still sent after a cancel, but not once the thread
                // has been interrupted.
                if (command.getData().size() > 0 && !Thread.currentThread().isInterrupted()) {
                    Log.d(TAG, String.format("Ready to send call log update command with %s call log objects.", command.getData().size()));
                    command.setLastInBatch(true);
                    executionContext.enqueueCommand(command);
                }
            }

            Log.d(TAG, String.format("Command completed, call logs generated: %s.", cursorPosition));
        } catch (Exception e) {
            // Failures from the query, mapping or enqueueing are rethrown as CommandException,
            // while the finally block still closes the cursor.
            throw new CommandException(e.getMessage(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return new CallLogUpdateResultCommand(getGuid());
    }

    @Override
    public ExecutionMode getExecutionMode() {
        return ExecutionMode.CancelPreviouslyRunning;
    }

    @Override
    public boolean isSingleInstance() {
        return true;
    }
}
