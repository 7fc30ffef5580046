/*
 * Sends the peer every conversation thread whose date is newer than the one it last knew about. It
 * checks READ_SMS and queries the simple conversations view in ascending date order. Each
 * non-empty thread becomes a Conversation whose snippet is replaced by its latest message text.
 * These are queued in ConversationsUpdateData batches of the configured size. The returned
 * ConversationsUpdateResult carries only the request guid, because the data has already been
 * queued. The three fields are set through readFrom before execute runs.
 */
package net.renlano.apps.desktopsmslite.command;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony.Threads;
import android.util.Log;
import androidx.core.content.ContextCompat;

import app.connection.service.CommandException;
import app.connection.service.CommandExecutionContext;
import app.settings.PropertyGroup;
import app.settings.PropertyValueException;
import icl.ExecutionMode;
import icl.IclCommand;
import icl.IclCommandResult;
import net.renlano.apps.desktopsmslite.AppPrefs;
import net.renlano.apps.desktopsmslite.model.Conversation;
import net.renlano.apps.desktopsmslite.model.Message;
import net.renlano.apps.desktopsmslite.data.objects.conversation.ConversationData;
import net.renlano.apps.desktopsmslite.smsmms.SmsMmsUtils;

import java.util.Date;

public class ConversationsUpdateRequest extends IclCommand {

    private static final String LOG_TAG = "ConvListUpdReqC";
    // constants
    public static final String COMMAND_NAME = "conversations-update-request.dsms.cmd.icl";
    private static final int VERSION_MAJOR = 1;
    private static final int VERSION_MINOR = 1;
    // local storage
    private long lastConversationId;
    /**
     * Dereferenced to build the date filter, so it must not be null when execute runs.
     */
    private Date lastConversationDate;
    /**
     * Serialized with the request but not read by execute.
     */
    private long knownConversationCount;

    //region IclObject
    @Override
    public String getKey() {
        return COMMAND_NAME;
    }

    @Override
    public PropertyGroup createGroup() throws PropertyValueException {
        PropertyGroup group = super.createGroup();

        // Written under the same names readFrom expects.
        group.putLong("LastConversationId", lastConversationId);
        group.putDate("LastConversationDate", lastConversationDate);
        group.putLong("KnownConversationCount", knownConversationCount);

        return group;
    }

    @Override
    public int getMajorVersion() {
        return VERSION_MAJOR;
    }

    @Override
    public int getMinorVersion() {
        return VERSION_MINOR;
    }

    @Override
    public void readFrom(PropertyGroup propertyGroup) throws PropertyValueException {
        super.readFrom(propertyGroup);

        lastConversationId = propertyGroup.getLong("LastConversationId", -1L);
        // When the key is missing, the cutoff defaults to the current time, so only threads dated
        // after the request is read are selected.
        lastConversationDate = propertyGroup.getDate("LastConversationDate", new Date());
        knownConversationCount = propertyGroup.getLong("KnownConversationCount", -1L);
    }
    //endregion

    //region IclCommand
    @Override
    public IclCommandResult execute(CommandExecutionContext commandExecutionContext) throws CommandException {
        // Thread and message queries need READ_SMS, so the command fails early without it.
        int readSmsPermissionResult = ContextCompat.checkSelfPermission(commandExecutionContext.getContext(), Manifest.permission.READ_SMS);
        if (readSmsPermissionResult != PackageManager.PERMISSION_GRANTED) {
            Log.e(LOG_TAG, "Permission READ_SMS not granted.");

            throw new CommandException("Permission READ_SMS not granted.");
        }

        String[] projection = new String[]{Threads._ID, Threads.DATE, Threads.MESSAGE_COUNT, Threads.RECIPIENT_IDS, Threads.READ, Threads.TYPE, Threads.SNIPPET, Threads.SNIPPET_CHARSET};
        // The simple=true conversations view returns one row per thread, with the Threads columns
        // in the projection.
        Uri threadContentUri = Uri.parse("content://mms-sms/conversations?simple=true");
        // The thread date as milliseconds since the epoch. A cutoff of 1000 gives the clause "date
        // > 1000".
        String whereClause = "date > " + lastConversationDate.getTime();
        ConversationsUpdateData conversationsUpdateData;
        Cursor threadCursor = null;
        Message latestMessage;
        Conversation conversation;
        int totalConversations = 0;
        // Batch size for conversation items, taken from a separate preference than the message
        // batch size.
        int updateListSize = AppPrefs.getConversationListUpdateListSize(commandExecutionContext.getContext());

        try {
            conversationsUpdateData = new ConversationsUpdateData();

            // Ascending date order means the last conversation the peer receives is the newest,
            // which suits using it as the next cutoff.
            threadCursor = commandExecutionContext.getContext().getContentResolver().query(threadContentUri, projection, whereClause, null, Threads.DATE + " ASC");

            if ( threadCursor.moveToFirst() ) {
                    int i = 0;
                do {
                            long threadId = threadCursor.getLong(threadCursor.getColumnIndex(Threads._ID));

                            // The latest message supplies the snippet text below.
                            latestMessage = SmsMmsUtils.getLatestMessage(commandExecutionContext.getContext(), threadId);

                            conversation = SmsMmsUtils.buildConversation(commandExecutionContext.getContext(), threadCursor, false);
                            // do not sent empty conversations
                            if (conversation.getMessageCount() > 0) {
                                String snippet = SmsMmsUtils.getMessageText(latestMessage);
                                conversation.setSnippet(snippet);
                                ConversationData conversationData = new ConversationData(0, conversation);

                                conversationsUpdateData.addData(conversationData);
                                i++;
                                totalConversations++;

                                // With a size of 20 and 45 non-empty threads, batches of 20 and 20
                                // go out here and 5 after the loop. A size of zero or less never
                                // matches, so everything goes out in the final batch.
                                if (i == updateListSize) {
                                    Log.d(LOG_TAG, String.format("Ready to send conversations update command with %s message objects.", conversationsUpdateData.getData().size()));
                                    commandExecutionContext.enqueueCommand(conversationsUpdateData);

                                    // A new batch object is needed because the enqueued one has
                                    // been handed to the context.
                                    conversationsUpdateData = new ConversationsUpdateData();
                                    i = 0;
                                }
                            }
                        } while((!isCancelled() && !Thread.currentThread().isInterrupted()) && threadCursor.moveToNext());

                if (isCancelled()) {
                    Log.d(LOG_TAG, "Command execution was cancelled on request.");
                }

                // The remainder is sent even after a cancel, but not after an interrupt.
                if (conversationsUpdateData.getData().size() > 0 && !Thread.currentThread().isInterrupted()) {
                    Log.d(LOG_TAG, String.format("Ready to send conversations update command with %s message objects.", conversationsUpdateData.getData().size()));
                    commandExecutionContext.enqueueCommand(conversationsUpdateData);
                }
            }

            Log.d(LOG_TAG, String.format("Command completed, conversation updates generated: %s.", totalConversations));
        }
        catch (Exception ex) {
            // Any exception is wrapped in CommandException with the original as cause.
            throw new CommandException(ex.getMessage(), ex);
        }
        finally {
            if (threadCursor != null) {
                // Closed on both the success and exception paths.
                threadCursor.close();
            }
        }

        // Reached after a cancel as well, so the result does not say whether every thread was
        // sent.
        return new ConversationsUpdateResult(this.getGuid());
    }

    @Override
    public ExecutionMode getExecutionMode() {
        // A full load (-1) replaces any running update. An incremental request instead reports
        // that one is already running.
        return lastConversationId == -1 ? ExecutionMode.CancelPreviouslyRunning : ExecutionMode.ReportAlreadyRunning;
    }

    @Override
    public boolean isSingleInstance() {
        // Single-instance, which the execution mode above relies on to decide between cancelling
        // and reporting.
        return true;
    }
    //endregion

}
