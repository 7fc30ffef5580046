/*
 * Reads threads, messages and MMS parts from the device's Telephony and Contacts content providers
 * and turns the rows into the app's model objects. Conversations come from the threads view, and
 * each space-separated recipient id is resolved to a phone number through the canonical-addresses
 * table and then to a display name through a phone lookup. A message is built from the current
 * cursor row and counts as SMS or MMS by whether its MESSAGE_BOX column is null. An MMS then loads
 * its parts in a separate query, reading text inline or from the part's stream, and other content
 * as bytes. loadNewMessages polls for rows above the caller's last seen ids, which getLastSmsId
 * and getLastMmsId can supply, and the class keeps no state between calls.
 */
package net.renlano.apps.desktopsmslite.smsmms;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.util.Log;

import androidx.annotation.Nullable;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.renlano.apps.desktopsmslite.model.BinaryPart;
import net.renlano.apps.desktopsmslite.model.Contact;
import net.renlano.apps.desktopsmslite.model.Conversation;
import net.renlano.apps.desktopsmslite.model.Message;
import net.renlano.apps.desktopsmslite.model.MmsMessage;
import net.renlano.apps.desktopsmslite.model.MmsPart;
import net.renlano.apps.desktopsmslite.model.SmilPart;
import net.renlano.apps.desktopsmslite.model.SmsMessage;
import net.renlano.apps.desktopsmslite.model.TextPart;

/**
 * Utils class with methods for retrieving SMS and MMS messages from THE DEVICE.
 */
public class SmsMmsUtils {
    private static final String TAG = "SmsMmsUtils";

    /**
     * Looks up one row of the canonical-addresses table by its _id and returns its address column.
     * Returns null when the query gives no cursor or no row. Try-with-resources closes the cursor
     * and skips a null resource.
     */
    private static String getCanonicalAddress(Context context, String canonicalAddressId) {
        String res = null;
        Uri CANONICAL_URI = Uri.parse("content://mms-sms/canonical-addresses");
        String[] CANONICAL_PROJECTION = { BaseColumns._ID, "address" };
        String CANONICAL_SELECTION = BaseColumns._ID + " = ?";
        String[] CANONICAL_SELECTION_ARGS = { canonicalAddressId };
        try (Cursor cursor = context.getContentResolver().query(CANONICAL_URI, CANONICAL_PROJECTION, CANONICAL_SELECTION, CANONICAL_SELECTION_ARGS, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                res = cursor.getString(cursor.getColumnIndex("address"));
            }
        }
        return res;
    }

    /**
     * Turns a thread's RECIPIENT_IDS value into contacts by splitting on single spaces, so "12 34"
     * yields two contacts with ids 12 and 34. Each id costs two provider queries, one for the
     * address and one for the name.
     */
    private static List<Contact> parseRecipients(Context context, String recipientIds) {
        List<Contact> recipients = new ArrayList<>();
        for (String id : recipientIds.split(" ")) {
            String number = getCanonicalAddress(context, id);
            // An id with no canonical row still yields a contact, with the placeholder number
            // "unknown". That placeholder is also passed to the name lookup.
            if (number == null) {
                number = "unknown";
            }
            // The name stays null when no contact matches the number.
            String name = lookupContactName(context, number);
            // Long.parseLong throws for an id that is not a number, such as the empty piece
            // produced by two adjacent spaces.
            recipients.add(new Contact(Long.parseLong(id), name, number));
        }
        return recipients;
    }

    /**
     * parseRecipients passes a phone number as contactId, and it is matched through the
     * PhoneLookup filter URI as an encoded path segment. Returns the first match's display name.
     * Returns null when there is no match, no cursor or any exception, and an exception is logged
     * as a warning rather than thrown.
     */
    private static String lookupContactName(Context context, String contactId) {
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(contactId));
        String[] phoneLookupProjection = new String[] { ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.DISPLAY_NAME };
        try {
            try (Cursor cursor = context.getContentResolver().query(
                    uri, phoneLookupProjection, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
                }
                return null;
            }
        } catch (Exception ex) {
            Log.w(TAG, "Unable to retrieve contact with phone number: " + contactId);
            return null;
        }
    }

    /**
     * Fetches one thread by id from the simple conversations view and builds it with
     * buildConversation, passing includeSnippet through unchanged. Returns null when no row
     * matches or the query gives no cursor.
     */
    public static Conversation getConversation(Context context, long threadId, boolean includeSnippet) {
        String SELECT_THREAD_PROJECTION[] = new String[]{
                BaseColumns._ID,
                Telephony.ThreadsColumns.DATE,
                Telephony.ThreadsColumns.MESSAGE_COUNT,
                Telephony.ThreadsColumns.RECIPIENT_IDS,
                Telephony.ThreadsColumns.READ,
                Telephony.ThreadsColumns.TYPE,
                Telephony.ThreadsColumns.SNIPPET,
                Telephony.ThreadsColumns.SNIPPET_CHARSET
        };
        final Uri THREADS_URI = Uri.parse("content://mms-sms/conversations?simple=true");
        final String SELECT_THREAD_SELECTION = BaseColumns._ID + " = ?";
        final String[] SELECT_THREAD_SELECTION_ARGS = new String[] { String.valueOf(threadId) };
        try (Cursor cursor = context.getContentResolver().query(THREADS_URI, SELECT_THREAD_PROJECTION, SELECT_THREAD_SELECTION, SELECT_THREAD_SELECTION_ARGS, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return buildConversation(context, cursor, includeSnippet);
            }
            return null;
        }
    }

    /**
     * Builds a Conversation from the cursor's current row without moving the cursor, so the caller
     * must have positioned it and kept it open. READ counts as true only when it equals 1, and
     * DATE is passed to Date unchanged, as milliseconds.
     */
    public static Conversation buildConversation(Context context, Cursor cursor, boolean includeSnippet) {
        // RECIPIENT_IDS must be present and non-null, because parseRecipients splits it directly.
        List<Contact> recipients = parseRecipients(context, cursor.getString(cursor.getColumnIndex(Telephony.Threads.RECIPIENT_IDS)));
        String snippet = null;
        // The snippet stays null when it is not requested or when the cursor lacks the SNIPPET
        // column, so cursors with other projections can still be used.
        if (includeSnippet && cursor.getColumnIndex(Telephony.Threads.SNIPPET) != -1)
            snippet = cursor.getString(cursor.getColumnIndex(Telephony.Threads.SNIPPET));
        return new Conversation(
                cursor.getLong(cursor.getColumnIndex(BaseColumns._ID)),
                recipients.toArray(new Contact[0]),
                cursor.getInt(cursor.getColumnIndex(Telephony.Threads.READ)) == 1,
                new Date(cursor.getLong(cursor.getColumnIndex(Telephony.Threads.DATE))),
                cursor.getInt(cursor.getColumnIndex(Telephony.Threads.MESSAGE_COUNT)),
                snippet
        );
    }

    /**
     * Returns true as soon as the simple conversations view has a row with this thread id. Returns
     * false when there is no row or no cursor.
     */
    public static boolean conversationHasMessages(Context context, long threadId) {
        String SELECT_THREAD_PROJECTION[] = new String[]{
                BaseColumns._ID,
                Telephony.ThreadsColumns.MESSAGE_COUNT
        };
        final Uri THREADS_URI = Uri.parse("content://mms-sms/conversations?simple=true");
        final String SELECT_THREAD_SELECTION = BaseColumns._ID + " = ?";
        final String[] SELECT_THREAD_SELECTION_ARGS = new String[] { String.valueOf(threadId) };
        try (Cursor cursor = context.getContentResolver().query(THREADS_URI, SELECT_THREAD_PROJECTION, SELECT_THREAD_SELECTION, SELECT_THREAD_SELECTION_ARGS, null)) {
            return cursor != null && cursor.moveToFirst();
        }
    }

    /**
     * Returns the newest message of a thread, or null when the thread has no rows or the query
     * gives no cursor. The conversation URI mixes SMS and MMS rows, and sorting by date descending
     * puts the newest first, so only the first row is built.
     */
    public static Message getLatestMessage(Context context, long threadId) {
        String SELECT_MESSAGE_PROJECTION[] = new String[]{
                BaseColumns._ID,
                Telephony.TextBasedSmsColumns.THREAD_ID,
                Telephony.ThreadsColumns.READ,
                Telephony.ThreadsColumns.DATE,
                Telephony.TextBasedSmsColumns.BODY,
                Telephony.BaseMmsColumns.CONTENT_TYPE,
                Telephony.TextBasedSmsColumns.TYPE,
                Telephony.BaseMmsColumns.MESSAGE_BOX,
                "subscription_id"
        };
        final Uri THREAD_MESSAGE_URI = Uri.withAppendedPath(Telephony.MmsSms.CONTENT_CONVERSATIONS_URI, String.valueOf(threadId));

        try (Cursor cursor = context.getContentResolver().query(
                THREAD_MESSAGE_URI,
                SELECT_MESSAGE_PROJECTION,
                null,
                null,
                Telephony.TextBasedSmsColumns.DATE + " DESC"
        )) {
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            return buildMessage(context, cursor);
        }
    }

    /**
     * Returns the body for an SMS and getText() for an MMS. Returns null for a null message or any
     * other Message subtype.
     */
    public static String getMessageText(Message message) {
        if (message == null) {
            return null;
        }
        if (message instanceof SmsMessage) {
            return ((SmsMessage)message).getBody();
        }
        if (message instanceof MmsMessage) {
            return ((MmsMessage)message).getText();
        }
        return null;
    }

    /**
     * Returns the highest MMS _id by sorting ids descending and reading the first row. Returns -1
     * when there are no rows, no cursor or any exception. Passed to loadNewMessages as
     * currentMmsId, -1 makes its "_id > ?" filter match every row with a non-negative id.
     */
    public static long getLastMmsId(Context context) {
        String[] PROJECTION = new String[] {"_id"};
        Uri uri = Telephony.Mms.CONTENT_URI;
        String sortOrder = "_id DESC";
        try (Cursor cursor = context.getContentResolver().query(uri, PROJECTION, null, null, sortOrder)) {
            if (cursor == null || !cursor.moveToFirst()) {
                return -1;
            }
            return cursor.getLong(cursor.getColumnIndex("_id"));
        } catch (Exception ex) {
            return -1;
        }
    }

    /**
     * Works like getLastMmsId but on the SMS table: returns the highest _id, or -1 when there are
     * no rows, no cursor or any exception.
     */
    public static long getLastSmsId(Context context) {
        String[] ID_PROJECTION = new String[] {"_id"};
        Uri uri = Telephony.Sms.CONTENT_URI;
        String sortOrder = "_id DESC";
        try (Cursor cursor = context.getContentResolver().query(uri, ID_PROJECTION, null, null, sortOrder)) {
            if (cursor == null || !cursor.moveToFirst()) {
                return -1;
            }
            return cursor.getLong(cursor.getColumnIndex("_id"));
        } catch (Exception ex) {
            return -1;
        }
    }

    /**
     * Chooses the builder for a row of the mixed conversation cursor. SMS rows have no MESSAGE_BOX
     * value, so null there means SMS and any value means MMS. The cursor must include MESSAGE_BOX
     * and every column that both builders read.
     */
    private static Message buildMessage(Context context, Cursor cursor) {
        if (cursor.getString(cursor.getColumnIndex(Telephony.BaseMmsColumns.MESSAGE_BOX)) == null) {
            // SMS
            return buildSmsMessage(cursor);
        } else {
            // MMS
            return buildMmsMessage(context, cursor);
        }
    }

    /**
     * Builds an MMS from the current row, then runs a separate part query keyed on the message id.
     * Each MMS therefore costs one extra query, plus a stream read for each part that needs one.
     * DATE is multiplied by 1000 because it is treated as seconds while Date expects milliseconds,
     * so 60 becomes 60000. Parts are added in the order the part query returns them.
     */
    public static MmsMessage buildMmsMessage(Context context, Cursor cursor) {
        MmsMessage message = new MmsMessage(
                cursor.getLong(cursor.getColumnIndex(BaseColumns._ID)),
                cursor.getLong(cursor.getColumnIndex(Telephony.TextBasedSmsColumns.THREAD_ID)),
                new Date(cursor.getLong(cursor.getColumnIndex(Telephony.Mms.DATE)) * 1000),
                cursor.getInt(cursor.getColumnIndex(Telephony.ThreadsColumns.READ)) == 1,
                cursor.getLong(cursor.getColumnIndex(Telephony.BaseMmsColumns.MESSAGE_BOX))
        );

        for (MmsPart part : loadMmsParts(context, message.getId())) {
            message.addPart(part);
        }
        return message;
    }

    private static byte[] loadPartData(Context context, long partId) {
        byte[] data = null;
        Uri partURI = Uri.parse("content://mms/part/" + partId);
        try (InputStream is = context.getContentResolver().openInputStream(partURI)) {
            if (is != null) {
                data = new byte[is.available()];
                is.read(data);
            }
        } catch (FileNotFoundException error) {
            Log.e(TAG, String.format("Part '%s' file not found.", partId), error);
        } catch (IOException error) {
            Log.e(TAG, String.format("Part '%s' error: %s", partId, error.getMessage()), error);
        }

        if (data == null) {
            Log.w(TAG, String.format("Failed to get part data. PartId: %s", partId));
        }

        return data;
    }

    /**
     * Returns only the inline TEXT column, with no fallback to the part's file. loadMmsParts uses
     * it for SMIL parts.
     */
    private static String getPartText(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(Telephony.Mms.Part.TEXT));
    }

    /**
     * Inline TEXT is used first. Otherwise the part's file is read, but only when _data is set.
     * The file's text is kept whole, line breaks included.
     */
    private static String readTextPart(Context context, Cursor cursor) {
        String text = cursor.getString(cursor.getColumnIndex(Telephony.Mms.Part.TEXT));
        if (text != null) {
            return text;
        }

        if (cursor.getString(cursor.getColumnIndex("_data")) == null) {
            return null;
        }

        // The part id is read as a string only to build the part URI, in the same form
        // loadPartData uses.
        String partId = cursor.getString(cursor.getColumnIndex(Telephony.Mms.Part._ID));
        Uri partURI = Uri.parse("content://mms/part/" + partId);
        try (InputStream is = context.getContentResolver().openInputStream(partURI)) {
            if (is == null) {
                return null;
            }
            StringBuilder sb = new StringBuilder();
            // The reader decodes with the platform default charset, which is UTF-8 on Android.
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            char[] buffer = new char[1024];
            // Reads up to 1024 chars per pass until read returns -1. Only count chars are appended
            // each pass, so a short last chunk adds no leftover buffer content.
            for (int count = reader.read(buffer); count != -1; count = reader.read(buffer)) {
                sb.append(buffer, 0, count);
            }
            return sb.toString();
        } catch (FileNotFoundException error) {
            Log.e(TAG, String.format("Part '%s' file not found.", partId), error);
        } catch (IOException error) {
            Log.e(TAG, String.format("Part '%s' error: %s", partId, error.getMessage()), error);
        }

        // Reached only after an I/O error has been logged.
        return null;
    }

    /**
     * Loads the parts of one MMS from the part table, selected by the mid column, and turns each
     * row into a part by its content type. Rows whose content comes back null are dropped, so the
     * array can be shorter than the row count. The array is empty when there are no parts or no
     * cursor.
     */
    private static MmsPart[] loadMmsParts(Context context, long messageId) {
        Uri uri = Uri.parse("content://mms/part");
        // readTextPart and getPartText read _id, _data and text from this same cursor, so those
        // columns must stay in the projection.
        String[] projection = new String[]{"_id", "ct", "_data", "text", "name"};
        String selection = "mid = ?";
        String[] selectionArgs = new String[]{String.valueOf(messageId)};

        List<MmsPart> result = new ArrayList<>();
        MmsPart part;
        try (Cursor cur = context.getContentResolver().query(uri, projection, selection, selectionArgs, null)) {
            if (cur != null && cur.moveToFirst()) {
                do {
                    // Reset on each row so that a row whose content is null does not add the
                    // previous row's part again.
                    part = null;
                    long id = cur.getLong(cur.getColumnIndex(Telephony.Mms.Part._ID));
                    String type = cur.getString(cur.getColumnIndex(Telephony.Mms.Part.CONTENT_TYPE));
                    String name = cur.getString(cur.getColumnIndex(Telephony.Mms.Part.NAME));

                    // Only exact content types match. "text/plain" gives a TextPart with inline or
                    // file text, and "application/smil" gives a SmilPart with inline text only.
                    // Any other type gives a BinaryPart holding the raw bytes.
                    switch (type) {
                        case "text/plain":
                            String text = readTextPart(context, cur);
                            if (text != null) {
                                part = new TextPart(id, type, name, text);
                            }
                            break;
                        case "application/smil":
                            text = getPartText(cur);
                            if (text != null) {
                                part = new SmilPart(id, type, name, text);
                            }
                            break;
                        default:
                            byte[] data = loadPartData(context, id);
                            if (data != null) {
                                part = new BinaryPart(id, type, name, data);
                            }
                    }
                    if (part != null) {
                        result.add(part);
                    }
                } while (cur.moveToNext());
            }
        }

        return result.toArray(new MmsPart[0]);
    }

    /**
     * Builds an SMS from the current cursor row. Unlike an MMS, DATE is passed to Date unchanged,
     * as milliseconds. READ is true only when it equals 1, and TYPE is kept as a raw long.
     */
    public static SmsMessage buildSmsMessage(Cursor cursor) {
        return new SmsMessage(
                cursor.getLong(cursor.getColumnIndex(BaseColumns._ID)),
                cursor.getLong(cursor.getColumnIndex(Telephony.TextBasedSmsColumns.THREAD_ID)),
                new Date(cursor.getLong(cursor.getColumnIndex(Telephony.TextBasedSmsColumns.DATE))),
                cursor.getInt(cursor.getColumnIndex(Telephony.ThreadsColumns.READ)) == 1,
                cursor.getLong(cursor.getColumnIndex(Telephony.TextBasedSmsColumns.TYPE)),
                cursor.getString(cursor.getColumnIndex(Telephony.TextBasedSmsColumns.BODY))
        );
    }

    /**
     * Polls for messages added after the given ids. It first reads every SMS with _id above
     * currentSmsId, then every MMS with _id above currentMmsId, each in ascending id order. SMS
     * come before MMS in the list rather than being merged by date. Returns null when either query
     * gives no cursor or anything throws, and the rows already read are then discarded.
     */
    @Nullable
    public static SmsMmsUpdate loadNewMessages(
            Context context,
            long currentSmsId,
            long currentMmsId
    ) {
        List<Message> res = new ArrayList<>();
        Cursor cursor = null;
        try {
            Uri uri = Telephony.Sms.CONTENT_URI;
            String[] PROJECTION = new String[] {
                    BaseColumns._ID,
                    Telephony.TextBasedSmsColumns.THREAD_ID,
                    Telephony.ThreadsColumns.READ,
                    Telephony.ThreadsColumns.DATE,
                    Telephony.TextBasedSmsColumns.BODY,
                    Telephony.TextBasedSmsColumns.TYPE
            };
            String selection = BaseColumns._ID + " > ?";
            String[] selectionArgs = new String[]{String.valueOf(currentSmsId)};
            String sortOrder = BaseColumns._ID + " ASC";
            Message message;
            // Each stays -1 when no new row of its kind exists. With currentSmsId 10 and new SMS
            // rows 11 and 12, lastSmsId ends as 12. With no MMS above currentMmsId, lastMmsId
            // stays -1.
            long lastSmsId = -1;
            long lastMmsId = -1;
            cursor = context.getContentResolver().query(uri, PROJECTION, selection, selectionArgs, sortOrder);
            // A null cursor from either query ends the whole poll with null, not with an empty
            // update.
            if (cursor == null) {
                return null;
            }
            if (cursor.moveToFirst()) {
                do {
                    message = buildSmsMessage(cursor);
                    res.add(message);
                    // Ascending order makes the last row read the highest id, so lastSmsId ends as
                    // the largest new id.
                    lastSmsId = message.getId();
                } while (cursor.moveToNext());
            }
            // Closed here because the variable is reused for the MMS query. The finally block
            // closes this cursor only if an exception occurs before this line.
            cursor.close();

            uri = Telephony.Mms.CONTENT_URI;
            PROJECTION = new String[] {
                    BaseColumns._ID,
                    Telephony.TextBasedSmsColumns.THREAD_ID,
                    Telephony.ThreadsColumns.READ,
                    Telephony.ThreadsColumns.DATE,
                    Telephony.BaseMmsColumns.MESSAGE_BOX,
                    Telephony.BaseMmsColumns.CONTENT_TYPE
            };
            selection = BaseColumns._ID + " > ?";
            selectionArgs = new String[]{String.valueOf(currentMmsId)};
            sortOrder = BaseColumns._ID + " ASC";

            cursor = context.getContentResolver().query(uri, PROJECTION, selection, selectionArgs, sortOrder);
            if (cursor == null) {
                return null;
            }
            if (cursor.moveToFirst()) {
                do {
                    // Each new MMS runs its own part query while this cursor stays open.
                    message = buildMmsMessage(context, cursor);
                    res.add(message);
                    lastMmsId = message.getId();
                } while (cursor.moveToNext());
            }
            return new SmsMmsUpdate(res, lastSmsId, lastMmsId);
        } catch (Exception ex) {
            return null;
        } finally {
            // The isClosed check skips the already closed SMS cursor when the MMS query throws
            // before the variable is reassigned.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }
}
