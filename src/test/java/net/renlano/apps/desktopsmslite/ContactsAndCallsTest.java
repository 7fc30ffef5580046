/*
 * Drives the running service end to end through a paired desktop connected over TCP. Contacts,
 * contact groups and call log rows are stored through the content resolver. The desktop then sends
 * requests, and the test checks the replies as text. Before each test the permissions are granted
 * and the service is started; after it the desktop is closed and the service is stopped. call runs
 * each request on its own thread, so the reply can arrive while the test keeps the main looper
 * running.
 */
package net.renlano.apps.desktopsmslite;

import static net.renlano.apps.desktopsmslite.AppHost.async;
import static net.renlano.apps.desktopsmslite.AppHost.result;
import static net.renlano.apps.desktopsmslite.MessagesTest.described;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import app.settings.Serializer;
import desktop.Desktop;
import java.util.List;
import java.util.concurrent.FutureTask;
import net.renlano.apps.desktopsmslite.host.ContactsProvider;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactsAndCallsTest {
    /**
     * JUnit builds a new test instance for each test, so each test gets its own AppHost with fresh
     * ports and a fresh database.
     */
    private final AppHost host = new AppHost();
    private Desktop desktop;

    @Before
    public void setUp() throws Exception {
        host.grantPermissions();
        host.startService();
    }

    @After
    public void tearDown() throws Exception {
        // The desktop is still null if a test failed before connecting, hence the check.
        if (desktop != null) desktop.close();
        host.stopService();
    }

    /**
     * Returns described's strings for the replies to one request. The tests check them by
     * substring.
     */
    private List<String> call(Desktop.Request request) throws Exception {
        return described(result(async(() -> desktop.call(request))));
    }

    @Test
    public void aNamePartFindsTheContactsWithPhoneNumbersAndNothingGivesACountOfZero() throws Exception {
        host.contact("Alice", "+15550001");
        host.contact("Alan", "+15550002", "+15550003");
        // Alfred has no number, so the search for Al must leave him out even though his name
        // matches.
        host.contact("Alfred");
        host.contact("Bob", "+15550004");
        desktop = host.connectPairedDesktop();

        List<String> found = call(new Desktop.Request("search-contacts-request.dsms.cmd.icl", "SearchString=Al", "SearchSessionGuid=s1"));

        // There are two replies. The first holds the found contacts, and the second is the summary
        // with the session guid and a count of 2, for Alan and Alice.
        assertEquals(found.toString(), 2, found.size());
        String contacts = found.get(0);
        // Alan must come before Alice, so the contacts are sorted by name.
        assertTrue(contacts, contacts.indexOf("Alan") < contacts.indexOf("Alice") && !contacts.contains("Alfred") && !contacts.contains("Bob"));
        assertTrue(contacts, contacts.contains("+15550002") && contacts.contains("+15550003") && contacts.contains("+15550001"));
        assertTrue(found.get(1), found.get(1).contains("SearchSessionGuid=s1") && found.get(1).contains("SearchResultCount=2"));

        // A search with no match sends only the summary reply, with a count of zero.
        List<String> none = call(new Desktop.Request("search-contacts-request.dsms.cmd.icl", "SearchString=Zed", "SearchSessionGuid=s2"));
        assertEquals(none.toString(), 1, none.size());
        assertTrue(none.get(0), none.get(0).contains("SearchResultCount=0"));
    }

    @Test
    public void groupsAreFoundAndTheChosenGroupsMembersComeWithTheirNumbers() throws Exception {
        long alice = host.contact("Alice", "+15550001");
        long bob = host.contact("Bob", "+15550004");
        // The last path segment of the returned URI is the new row id, as with contact().
        long family = Long.parseLong(host.insert("content://com.android.contacts/groups", "title", "Family", "account_name", "me", "account_type", "local").getLastPathSegment());
        long work = Long.parseLong(host.insert("content://com.android.contacts/groups", "title", "Work", "account_name", "me", "account_type", "local").getLastPathSegment());
        // Only Alice joins Family. For a group membership row, data1 holds the group id.
        host.insert("content://com.android.contacts/data", "contact_id", alice, "raw_contact_id", alice,
                "mimetype", ContactsProvider.GROUP_MEMBERSHIP, "data1", family);
        desktop = host.connectPairedDesktop();

        List<String> groups = call(new Desktop.Request("search-contactgroups-request.dsms.cmd.icl", "SearchString=Fam", "SearchSessionGuid=g1"));
        assertEquals(groups.toString(), 2, groups.size());
        assertTrue(groups.get(0), groups.get(0).contains("Family") && !groups.get(0).contains("Work"));
        assertTrue(groups.get(1), groups.get(1).contains("SearchResultCount=1"));

        // The members search takes group ids, not group names, in SearchString.
        List<String> members = call(new Desktop.Request("search-contactgroupmembers-request.dsms.cmd.icl", "SearchString=" + family, "SearchSessionGuid=g2"));
        assertEquals(members.toString(), 2, members.size());
        assertTrue(members.get(0), members.get(0).contains("Alice") && members.get(0).contains("+15550001") && !members.get(0).contains("Bob"));

        host.insert("content://com.android.contacts/data", "contact_id", bob, "raw_contact_id", bob,
                "mimetype", ContactsProvider.GROUP_MEMBERSHIP, "data1", work);
        // A list size of 1 sends one member per reply. Alice and Bob therefore come in separate
        // batches, and Bob's batch is the last one.
        host.context.getSharedPreferences(AppConstants.PACKAGE_NAME, 0).edit().putInt("ContactGroupSearchUpdateListSize", 1).commit();
        // Two group ids joined by a comma search both groups in one request, which gives two
        // batches plus a third reply.
        List<String> batches = call(new Desktop.Request("search-contactgroupmembers-request.dsms.cmd.icl", "SearchString=" + family + "," + work, "SearchSessionGuid=g3"));
        assertEquals(batches.toString(), 3, batches.size());
        assertTrue(batches.get(0), batches.get(0).contains("Alice") && batches.get(0).contains("IsLastInBatch=0"));
        assertTrue(batches.get(1), batches.get(1).contains("Bob") && batches.get(1).contains("IsLastInBatch=1"));
    }

    @Test
    public void theCallLogBeforeTheLastIdComesNewestFirstAsManyAsAsked() throws Exception {
        // The test relies on these rows getting ids 1 to 5, with Caller i holding id i.
        for (int i = 1; i <= 5; i++) {
            host.insert("content://call_log/calls", "number", "+1555000" + i, "date", i * 1000L, "duration", i, "type", 1, "name", "Caller " + i);
        }
        desktop = host.connectPairedDesktop();

        // Only ids below 5 qualify, and RequestedCount 3 keeps the newest three of them, 4, 3 and
        // 2, sent newest first. Caller 1 is cut off by the count, and Caller 5 by the id.
        List<String> received = call(new Desktop.Request("call-log-update-request.dsms.cmd.icl", "LastCallLogId=5", "RequestedCount=3"));

        assertEquals(received.toString(), 2, received.size());
        String calls = received.get(0);
        assertTrue(calls, calls.indexOf("Caller 4") < calls.indexOf("Caller 3") && calls.indexOf("Caller 3") < calls.indexOf("Caller 2"));
        assertTrue(calls, !calls.contains("Caller 5") && !calls.contains("Caller 1"));
    }

    @Test
    public void aNumberIsCalledAndSomethingElseIsRefused() throws Exception {
        desktop = host.connectPairedDesktop();

        // Spaces, brackets and dashes are stripped before dialing, which gives tel:+15551234567.
        List<String> called = call(new Desktop.Request("call-number.dsms.cmd.icl", "PhoneNumber=+1 (555) 123-4567"));
        assertTrue(called.get(0), called.get(0).contains("StatusCode=0"));
        Intent dial = shadowOf(host.context).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:+15551234567", dial.getData().toString());

        // Text that is not a phone number is refused with status -1.
        List<String> refused = call(new Desktop.Request("call-number.dsms.cmd.icl", "PhoneNumber=call me maybe"));
        assertTrue(refused.get(0), refused.get(0).contains("StatusCode=-1"));
    }

    @Test
    public void aNewCallIsPushedToTheConnectedDesktop() throws Exception {
        desktop = host.connectPairedDesktop();
        // The desktop is already waiting for a pushed command on its own thread before the new
        // call is stored.
        FutureTask<Serializer> pushed = async(() -> desktop.receive());

        // Type 3 is the call log's missed-call type.
        host.insert("content://call_log/calls", "number", "+15550009", "date", System.currentTimeMillis(), "type", 3, "name", "Missed Caller");
        // Allows up to 40 rounds of 100 ms, four seconds in all, letting the main looper run so
        // the service can notice the new row and push it.
        for (int i = 0; i < 40 && !pushed.isDone(); i++) {
            AppHost.idle();
            Thread.sleep(100);
        }

        String update = Desktop.describe(result(pushed));
        assertTrue(update, update.startsWith("call-log-online-update-data.dsms.data.cmd.icl") && update.contains("Missed Caller"));
    }
}
