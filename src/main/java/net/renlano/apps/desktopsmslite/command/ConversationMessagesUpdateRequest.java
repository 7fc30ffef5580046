/*
 * Answers a peer's request for messages in one conversation that it has not seen yet. Execution
 * checks the READ_SMS permission and that the thread has messages. It then streams newer SMS rows
 * in batches of the configured size, and each newer MMS row in its own
 * ConversationMessagesUpdateData. Both are queued on the execution context while running. It
 * finishes with a ConversationMessagesUpdateResult holding a fresh conversation snapshot. The four
 * long fields travel through createGroup/readFrom and must be filled before execute runs.
 */
package net.renlano.apps.desktopsmslite.command;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.Telephony;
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
import net.renlano.apps.desktopsmslite.model.MmsMessage;
import net.renlano.apps.desktopsmslite.model.SmsMessage;
import net.renlano.apps.desktopsmslite.data.objects.conversation.MessageData;
import net.renlano.apps.desktopsmslite.smsmms.SmsMmsUtils;

public class ConversationMessagesUpdateRequest extends IclCommand {

    private static final String LOG_TAG = "ConvMsgUpdReqCmd";
    // constants
    public static final String COMMAND_NAME = "conversation-messages-update-request.dsms.cmd.icl";
    private static final int VERSION_MAJOR = 1;
    private static final int VERSION_MINOR = 1;
    // local storage
    private long conversationId;
    /**
     * Highest SMS _id the peer already has; only rows with a larger _id are sent.
     */
    private long lastSmsId;
    /**
     * Highest MMS _id the peer already has; only rows with a larger _id are sent.
     */
    private long lastMmsId;
    /**
     * Serialized with the request but not consulted by execute.
     */
    private long knownMessagesCount;

    //region IclObject impl overrides
    @Override
    public String getKey() {
        return COMMAND_NAME;
    }

    @Override
    public PropertyGroup createGroup() throws PropertyValueException {
        // Adds the four request fields to the base group under fixed names, which readFrom must
        // read back with the same names.
        PropertyGroup group = super.createGroup();

        group.putLong("ConversationId", conversationId);
        group.putLong("LastSmsId", lastSmsId);
        group.putLong("LastMmsId", lastMmsId);
        group.putLong("KnownMessagesCount", knownMessagesCount);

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

        // Absent keys become -1. For the _id filters below this means "send everything", since
        // every _id exceeds -1.
        conversationId = propertyGroup.getLong("ConversationId", -1L);
        lastSmsId = propertyGroup.getLong("LastSmsId", -1L);
        lastMmsId = propertyGroup.getLong("LastMmsId", -1L);
        knownMessagesCount = propertyGroup.getLong("KnownMessagesCount", -1L);
    }
    //endregion

    //region IclCommand impl overrides
    @Override
    public IclCommandResult execute(CommandExecutionContext commandExecutionContext) throws CommandException {
        // preconditions
        int readSmsPermissionResult = ContextCompat.checkSelfPermission(commandExecutionContext.getContext(), Manifest.permission.READ_SMS);
        // Without READ_SMS the provider queries would fail, so the command aborts before touching
        // them.
        if (readSmsPermissionResult != PackageManager.PERMISSION_GRANTED) {
            Log.e(LOG_TAG, "Permission READ_SMS not granted.");
            throw new CommandException("Permission READ_SMS not granted.");
        }

        // An unknown or empty thread gets a 400-status result carrying the requested id instead of
        // an exception, and no data commands are queued.
        if (!SmsMmsUtils.conversationHasMessages(commandExecutionContext.getContext(), conversationId)) {
            ConversationMessagesUpdateResult result =
                    new ConversationMessagesUpdateResult(this.getGuid(), ConversationMessagesUpdateResult.BAD_REQUEST_STATUS);
            result.setConversationId(conversationId);

            return result;
        }

        // send SMS messages
        int updateListSize = AppPrefs.getConversationUpdateListSize(commandExecutionContext.getContext());
        Cursor smsCursor = null;
        Cursor mmsCursor = null;

        try {
            ConversationMessagesUpdateData conversationMessagesUpdateData = new ConversationMessagesUpdateData();
            int totalMessages = 0;

            String smsSelection = "thread_id = %s AND _id > %s";
            // With conversationId 42 and lastSmsId 100 the selection becomes "thread_id = 42 AND
            // _id > 100". Ascending _id order lets the peer take the last received id as its next
            // lastSmsId.
            smsSelection = String.format(smsSelection, conversationId, lastSmsId);

            smsCursor = commandExecutionContext.getContext().getContentResolver().query(
                                    Telephony.Sms.CONTENT_URI,
                                    new String[]{Telephony.Sms._ID, Telephony.Sms.THREAD_ID, Telephony.Sms.READ, Telephony.Sms.DATE, Telephony.Sms.BODY, Telephony.Sms.TYPE},
                                    smsSelection,
                                    null,
                                    Telephony.Sms._ID + " ASC");

            // A null cursor or zero rows both fall to the "no SMS" branch.
            if (smsCursor != null && smsCursor.moveToFirst()) {
                Log.d(LOG_TAG, "Processing SMS messages.");
                int i = 0;
                // Counts SMS only, while totalMessages also counts MMS for the final log line.
                int totalMessageCount = 0;

                do {
                    SmsMessage sms = SmsMmsUtils.buildSmsMessage(smsCursor);
                    MessageData messageData = new MessageData(0, sms);
                    conversationMessagesUpdateData.addData(messageData);
                    i++;
                    totalMessageCount++;
                    totalMessages++;

                    // Example with a size of 50 and 120 new SMS: batches of 50 and 50 are queued
                    // here, and the remaining 20 after the loop.
                    if (i == updateListSize) {
                        Log.d(LOG_TAG, String.format("Sending bulk of messages update command, messages count: %s", conversationMessagesUpdateData.getData().size()));
                        commandExecutionContext.enqueueCommand(conversationMessagesUpdateData);

                        // A fresh object is required because the queued one now belongs to the
                        // execution context.
                        conversationMessagesUpdateData = new ConversationMessagesUpdateData();
                        i = 0;
                    }
                } while ((!isCancelled() && !Thread.currentThread().isInterrupted()) && smsCursor.moveToNext());

                if (isCancelled()) {
                    Log.d(LOG_TAG, "Command execution was cancelled on request.");
                }

                // The partial batch is still sent after a cancel, but dropped if the thread was
                // interrupted.
                if (conversationMessagesUpdateData.getData().size() > 0 && !Thread.currentThread().isInterrupted()) {
                    Log.d(LOG_TAG, String.format("Sending bulk messages update command, messages count: %s", conversationMessagesUpdateData.getData().size()));
                    commandExecutionContext.enqueueCommand(conversationMessagesUpdateData);
                }

                Log.d(LOG_TAG, String.format("Total SMS messages sent: %s", totalMessageCount));
            }
            else {
                Log.d(LOG_TAG, "No SMS messages to send.");
            }

            // this command has been cancelled already, do not process MMS and return the result
            if (isCancelled()) {
                // After a cancel the MMS pass is skipped, and the result carries no conversation
                // data because the conversation is null.
                return new ConversationMessagesUpdateResult(this.getGuid(), null);
            }

            // send MMS messages, one per data command
            String mmsSelection = "thread_id = %s AND _id > %s";
            // Same filter shape as the SMS query, but against lastMmsId, since SMS and MMS ids are
            // separate sequences.
            mmsSelection = String.format(mmsSelection, conversationId, lastMmsId);
            mmsCursor = commandExecutionContext.getContext().getContentResolver().query(
                    Telephony.Mms.CONTENT_URI,
                    new String[]{Telephony.Mms._ID, Telephony.Mms.THREAD_ID, Telephony.Mms.READ, Telephony.Mms.DATE, Telephony.Mms.MESSAGE_BOX, Telephony.Mms.CONTENT_TYPE},
                    mmsSelection,
                    null,
                    Telephony.Mms._ID + " ASC");

            if (mmsCursor != null && mmsCursor.moveToFirst()) {
                Log.d(LOG_TAG, "Processing MMS messages.");

                int totalMessageCount = 0;
                conversationMessagesUpdateData = new ConversationMessagesUpdateData();

                do {
                    MmsMessage mms = SmsMmsUtils.buildMmsMessage(commandExecutionContext.getContext(), mmsCursor);
                    MessageData messageData = new MessageData(0, mms);
                    conversationMessagesUpdateData.addData(messageData);
                    totalMessageCount++;
                    totalMessages++;

                    // MMS are not batched: every built message is queued immediately in its own
                    // data command.
                    commandExecutionContext.enqueueCommand(conversationMessagesUpdateData);
                    conversationMessagesUpdateData = new ConversationMessagesUpdateData();

                } while ((!isCancelled() && !Thread.currentThread().isInterrupted()) && mmsCursor.moveToNext());

                Log.d(LOG_TAG, String.format("Total MMS messages sent: %s", totalMessageCount));
            }
            else {
                Log.d(LOG_TAG, "No MMS messages to send.");
            }

            Log.d(LOG_TAG, totalMessages == 0 ? "Command completed, no message updates generated."
                    : String.format("Command completed, message updates generated: %d", totalMessages));

            // Snapshot of the conversation after all data is queued, built with the same false
            // flag used elsewhere for list builds, and returned as the result payload.
            Conversation conversation = SmsMmsUtils.getConversation(commandExecutionContext.getContext(), conversationId, false);
            ConversationMessagesUpdateResult result = new ConversationMessagesUpdateResult(this.getGuid(), conversation);

            return result;
        }
        catch (Exception ex) {
            // Every failure, including provider and build errors, is rethrown as CommandException
            // with the original as cause.
            throw new CommandException(ex.getMessage(), ex);
        }
        finally {
            // Cursors are closed on every path, including the early cancel return and exceptions.
            if (smsCursor != null && !smsCursor.isClosed()) {
                smsCursor.close();
            }

            if (mmsCursor != null && !mmsCursor.isClosed()) {
                mmsCursor.close();
            }
        }
    }

    @Override
    public ExecutionMode getExecutionMode() {
        // A new request stops any running one.
        return ExecutionMode.CancelPreviouslyRunning;
    }

    @Override
    public boolean isSingleInstance() {
        // Single-instance: together with the execution mode above, at most one update per command
        // key runs.
        return true;
    }
    //endregion

}
