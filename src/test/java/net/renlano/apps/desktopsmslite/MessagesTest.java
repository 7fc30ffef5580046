/*
 * Checks the message commands that a paired desktop sends over the service's connection, with SMS
 * and MMS rows written into the content providers through the host. Each request runs on another
 * thread through async() and is collected with result(), and described() turns every received
 * object into one line of text for matching. The tests cover the conversations list since a date,
 * a thread's messages in batches after given ids, an unknown thread, sending to many recipients
 * under the free level's limits, and the push of a newly arrived SMS.
 */
package net.renlano.apps.desktopsmslite;

import static net.renlano.apps.desktopsmslite.AppHost.async;
import static net.renlano.apps.desktopsmslite.AppHost.result;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.telephony.SmsManager;
import app.settings.Serializer;
import desktop.Desktop;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    private final AppHost host = new AppHost();
    private Desktop desktop;

    @Before
    public void setUp() throws Exception {
        host.grantPermissions();
        host.startService();
    }

    @After
    public void tearDown() throws Exception {
        if (desktop != null) desktop.close();
        host.stopService();
    }

    private long sms(String address, String body, long date) {
        // Inserts an incoming, read SMS (type 1) and returns its row id, taken from the last path
        // segment of the returned URI.
        return Long.parseLong(host.insert("content://sms", "address", address, "body", body, "date", date, "type", 1, "read", 1).getLastPathSegment());
    }

    static List<String> described(List<Serializer> objects) throws Exception {
        List<String> lines = new ArrayList<>();
        // Each object becomes one line, so assertions can use startsWith and contains on it.
        for (Serializer object : objects) lines.add(Desktop.describe(object));
        return lines;
    }

    @Test
    public void theConversationsListHasEachNewerThreadWithItsSnippetAndNamedRecipients() throws Exception {
        host.contact("Alice", "+15550001");
        // This message is older than the cut-off date sent below, so neither its text nor its
        // address may appear in the reply.
        sms("+15550002", "an old one", 1000);
        long now = System.currentTimeMillis();
        sms("+15550001", "Hi Alice", now - 5000);
        sms("+15550001", "How are you?", now);
        desktop = host.connectPairedDesktop();

        // The request carries the date of the last conversation the desktop knows; only threads
        // with messages newer than that come back.
        List<String> received = described(result(async(() -> desktop.call(
                new Desktop.Request("conversations-update-request.dsms.cmd.icl").with("LastConversationDate", new Date(now - 60000))))));

        // Two objects: one data object with the conversations, then the command's result object.
        assertEquals(2, received.size());
        String conversations = received.get(0);
        assertTrue(conversations, conversations.startsWith("conversations-update-request-data.dsms.data.cmd.icl"));
        // MessageCount counts both of the thread's messages, and the preview is the body of the
        // newest one.
        assertTrue(conversations, conversations.contains("MessageCount=2, LastMessagePreview=How are you?"));
        assertTrue(conversations, conversations.contains("Address=+15550001, DisplayName=Alice"));
        assertTrue(conversations, !conversations.contains("an old one") && !conversations.contains("+15550002"));
        assertTrue(received.get(1), received.get(1).startsWith("result.conversations-update-request.dsms.cmd.icl"));
    }

    @Test
    public void aThreadsMessagesComeInBatchesAfterTheLastIdAndAnMmsWithItsParts() throws Exception {
        // With the list size set to 2, the three messages after the first id arrive as a batch of
        // two and then a batch of one.
        host.context.getSharedPreferences(AppConstants.PACKAGE_NAME, 0).edit().putInt("ConversationUpdateListSize", 2).commit();
        long first = sms("+15550003", "one", 1000);
        sms("+15550003", "two", 2000);
        sms("+15550003", "three", 3000);
        sms("+15550003", "four", 4000);
        long thread = threadOf(first);
        // msg_box 1 and the multipart content type make this an incoming MMS in the same thread as
        // the SMS rows.
        long mms = Long.parseLong(host.insert("content://mms", "address", "+15550003", "date", 5, "msg_box", 1,
                "ct_t", "application/vnd.wap.multipart.related", "read", 1).getLastPathSegment());
        host.insert("content://mms/part", "mid", mms, "ct", "text/plain", "text", "look at this");
        host.insert("content://mms/part", "mid", mms, "ct", "image/png", "name", "dot.png", "bytes", new byte[] {1, 2, 3});
        // This part keeps its text in the part's bytes rather than in the text column, so the
        // reply must take it from the stored data.
        host.insert("content://mms/part", "mid", mms, "ct", "text/plain", "_data", "part", "bytes", "two\nlines".getBytes());
        desktop = host.connectPairedDesktop();

        // SMS start after the first id, and LastMmsId -1 makes the MMS come back as well: two SMS
        // batches, one MMS object and the result, four objects in all.
        List<String> received = described(result(async(() -> desktop.call(new Desktop.Request(
                "conversation-messages-update-request.dsms.cmd.icl", "ConversationId=" + thread, "LastSmsId=" + first, "LastMmsId=-1")))));

        assertEquals(received.toString(), 4, received.size());
        assertTrue(received.get(0), received.get(0).contains("Body=two") && received.get(0).contains("Body=three") && !received.get(0).contains("Body=one"));
        assertTrue(received.get(1), received.get(1).contains("Body=four"));
        // Binary parts are shown as "(binary)", while text stored as bytes is decoded with its
        // line break intact.
        assertTrue(received.get(2), received.get(2).contains("ContentType=text/plain") && received.get(2).contains("Data=look at this")
                && received.get(2).contains("ContentType=image/png, PartName=dot.png, Data=(binary)") && received.get(2).contains("Data=two\nlines"));
        assertTrue(received.get(3), received.get(3).startsWith("result.conversation-messages-update-request.dsms.cmd.icl"));
    }

    @Test
    public void anUnknownThreadIsABadRequest() throws Exception {
        desktop = host.connectPairedDesktop();

        List<Serializer> received = result(async(() -> desktop.call(new Desktop.Request(
                "conversation-messages-update-request.dsms.cmd.icl", "ConversationId=9999"))));

        // The first reply to a thread id that has no messages carries status 400.
        assertEquals(400, ((Desktop.Received) received.get(0)).getStatusCode());
    }

    private long threadOf(long smsId) {
        try (android.database.Cursor cursor = host.context.getContentResolver().query(Uri.parse("content://sms"),
                new String[] {"thread_id"}, "_id = ?", new String[] {String.valueOf(smsId)}, null)) {
            // The id comes from sms(), so a matching row is expected to be there.
            cursor.moveToFirst();
            return cursor.getLong(0);
        }
    }

    @Test
    public void anSmsIsSentToEachRecipientCutToTheFreeLevelsLimits() throws Exception {
        desktop = host.connectPairedDesktop();
        String[] recipients = new String[12];
        // Builds twelve numbers, zero-padding indexes below 10 so every number has the same
        // length.
        for (int i = 0; i < recipients.length; i++) recipients[i] = "+1555010" + (i < 10 ? "0" : "") + i;
        String body = "x".repeat(100);

        // Recipients is sent as a list here and as newline-separated text in the second request.
        List<Serializer> received = result(async(() -> desktop.call(new Desktop.Request("sendsms.dsms.cmd.icl",
                "Body=" + body, "MessageId=42", "CustomThrottlingDelay=0").with("Recipients", recipients))));

        // The result is the last object received; its Message text becomes the assertion message
        // if the status isn't 0.
        Desktop.Received result = (Desktop.Received) received.get(received.size() - 1);
        assertEquals(result.createGroup().getString("Message"), 0, result.getStatusCode());
        assertEquals(42, result.createGroup().getLong("MessageId", -1));
        ShadowSmsManager.TextMultipartParams last = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        // At the free level only ten of the twelve recipients are sent to, so the last send goes
        // to index 9, and the 100-character body is cut to 80.
        assertEquals(recipients[9], last.getDestinationAddress());
        assertEquals("x".repeat(80), String.join("", last.getParts()));

        // The trailing newline must not add an empty recipient, so the last send goes to the
        // second number.
        result(async(() -> desktop.call(new Desktop.Request("sendsms.dsms.cmd.icl", "Body=hi", "MessageId=43",
                "CustomThrottlingDelay=0", "Recipients=+15550200\n+15550201\n"))));
        assertEquals("+15550201", shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getDestinationAddress());
    }

    @Test
    public void aNewSmsIsPushedToTheConnectedDesktop() throws Exception {
        desktop = host.connectPairedDesktop();
        // The read starts on another thread before the SMS is inserted, so the push cannot arrive
        // before anyone is listening.
        java.util.concurrent.FutureTask<Serializer> pushed = async(() -> desktop.receive());

        sms("+15550004", "just arrived", System.currentTimeMillis());
        // Up to 40 rounds of 100 ms, about four seconds, idling the main looper so that work
        // posted to it can run and send the update.
        for (int i = 0; i < 40 && !pushed.isDone(); i++) {
            AppHost.idle();
            Thread.sleep(100);
        }

        String update = Desktop.describe(result(pushed));
        assertTrue(update, update.startsWith("conversation-message-online-update-data.dsms.data.cmd.icl"));
        assertTrue(update, update.contains("Body=just arrived") && update.contains("Address=+15550004"));
    }
}
