/*
 * Drives pairing from a desktop's side against the running service: pair requests answered on the
 * main screen, through a notification or not at all, refusals when the phone is hidden or the
 * desktop unknown, discovery replies, and pairing over the USB and Bluetooth listeners. The
 * blocking hello runs on another thread through async() while the test presses the dialog button
 * or notification action that answers it. The status codes checked are 0 accepted, 502 declined,
 * 503 timed out, 504 not visible and 500 refused. Some tests reach the service's connection
 * manager by reflection to find its listeners.
 */
package net.renlano.apps.desktopsmslite;

import static net.renlano.apps.desktopsmslite.AppHost.async;
import static net.renlano.apps.desktopsmslite.AppHost.await;
import static net.renlano.apps.desktopsmslite.AppHost.result;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import androidx.appcompat.app.AlertDialog;
import app.comm.bluetooth.BluetoothCommunicationServer;
import app.connection.service.ConnectionService;
import app.data.DeviceSettings;
import app.icl.data.param.KeyValueParam;
import app.model.RegisteredDevice;
import app.settings.PropertyGroup;
import app.settings.SerializerProperty;
import desktop.Desktop;
import icl.hello.HelloCommandResult;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;
import net.renlano.apps.desktopsmslite.database.DatabaseProvider;
import net.renlano.apps.desktopsmslite.ui.mainactivity.MainActivity;
import net.renlano.apps.desktopsmslite.ui.mainactivity.PairRequestDialog;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PairingTest {
    private final AppHost host = new AppHost();
    private ActivityController<MainActivity> main;
    private Desktop desktop;
    /**
     * Built from the clock, so this desktop's id differs from the host's own paired desktop.
     */
    private final String desktopGuid = "desk-" + System.nanoTime();

    @Before
    public void setUp() throws Exception {
        AppPrefs.setAppFirstRun(host.context, false);
        host.startService();
    }

    @After
    public void tearDown() throws Exception {
        if (desktop != null) desktop.close();
        if (main != null) main.pause().stop().destroy();
        host.stopService();
    }

    private MainActivity showMainScreen() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        return main.get();
    }

    private FutureTask<HelloCommandResult> hello(boolean pairRequest) throws Exception {
        // Overwrites the field on every call, so tearDown closes only the latest connection; tests
        // close the earlier ones themselves.
        desktop = Desktop.connect(desktopGuid, "Desk", "127.0.0.1", host.tcpPort);
        // The local fixes which connection the lambda uses, even if the field is reassigned later.
        Desktop connecting = desktop;
        return async(() -> connecting.hello(pairRequest));
    }

    private AlertDialog pairRequestDialog() throws InterruptedException {
        // Polls until the main activity has added the pair-request fragment and its dialog exists.
        return await(() -> {
            PairRequestDialog dialog = (PairRequestDialog) main.get().getSupportFragmentManager().findFragmentByTag("PairRequestDialog");
            return dialog == null ? null : (AlertDialog) dialog.getDialog();
        });
    }

    /** The desktop's pair request, accepted on the main screen. */
    private HelloCommandResult acceptedOnTheMainScreen() throws Exception {
        showMainScreen();
        Desktop connecting = desktop;
        // Sent after the screen is shown, so the request arrives as a dialog rather than as a
        // notification.
        FutureTask<HelloCommandResult> answer = async(() -> connecting.hello(true));
        pairRequestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return result(answer);
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField sees only fields declared on the owner's runtime class.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    static Map<String, String> parameters(HelloCommandResult result) throws Exception {
        Map<String, String> parameters = new HashMap<>();
        PropertyGroup group = result.createGroup();
        // Each item of the Parameters list holds one key-value entry; a repeated key keeps its
        // last value.
        for (SerializerProperty item : group.getList("Parameters").getItems()) {
            KeyValueParam parameter = (KeyValueParam) item.getSerializer();
            parameters.put(parameter.getEntry().getKey(), parameter.getEntry().getValue());
        }
        return parameters;
    }

    @Test
    public void anAcceptedPairRequestRegistersTheDesktopAndConnectsIt() throws Exception {
        MainActivity activity = showMainScreen();
        FutureTask<HelloCommandResult> answer = hello(true);

        pairRequestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        HelloCommandResult result = result(answer);

        assertEquals(0, result.getStatusCode());
        // The answer carries the phone's own id and name, app version 1.9, a pipe-joined
        // DeviceInfo and IsUnlocked "0" for the free level.
        assertEquals(DeviceSettings.getDeviceGuid(host.context), result.getDeviceGuid());
        assertEquals(DeviceSettings.getDeviceName(host.context), result.getDeviceName());
        PropertyGroup group = result.createGroup();
        assertEquals(1, group.getInt("AppMajorVersion", -1));
        assertEquals(9, group.getInt("AppMinorVersion", -1));
        Map<String, String> parameters = parameters(result);
        assertTrue(parameters.get("DeviceInfo").contains("|"));
        assertEquals("0", parameters.get("IsUnlocked"));

        // Accepting stores the desktop under its id with the name it sent.
        assertEquals("Desk", DatabaseProvider.getLegacyDatabase(host.context).getRegisteredDeviceRepository().findByGuid(desktopGuid).getName());
        String row = await(() -> {
            for (String candidate : MainScreen.pairedDevices(activity)) {
                if (candidate.endsWith("connected")) return candidate;
            }
            return null;
        });
        assertEquals("Desk (Wi-Fi) connected", row);
    }

    @Test
    public void aDeclinedPairRequestGets502AndARegisteredDesktopReconnectsWithoutAsking() throws Exception {
        showMainScreen();
        FutureTask<HelloCommandResult> answer = hello(true);
        pairRequestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Declining answers 502; the same desktop may ask again on a new connection, and once
        // accepted it later connects with a plain hello and no dialog.
        assertEquals(502, result(answer).getStatusCode());
        desktop.close();

        answer = hello(true);
        pairRequestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(0, result(answer).getStatusCode());
        desktop.close();

        answer = hello(false);
        assertEquals(0, result(answer).getStatusCode());
    }

    @Test
    public void withVisibilityOffAPairRequestGets504AndAnUnknownDesktop500() throws Exception {
        // With auto-connect turned off on the service, a pair request gets 504 and a plain hello
        // from an unregistered desktop gets 500.
        host.serviceController.get().setAutoConnectEnabled(false);
        assertEquals(504, result(hello(true)).getStatusCode());
        desktop.close();
        assertEquals(500, result(hello(false)).getStatusCode());
    }

    @Test
    public void inTheBackgroundThePairRequestIsANotificationWhoseDeclineAnswers() throws Exception {
        // No activity is shown, so the request surfaces as notification 100.
        FutureTask<HelloCommandResult> answer = hello(true);
        NotificationManager notifications = (NotificationManager) host.context.getSystemService(Context.NOTIFICATION_SERVICE);
        // await keeps polling while the shadow still returns null.
        Notification notification = await(() -> shadowOf(notifications).getNotification(100));

        assertEquals("Decline", notification.actions[1].title.toString());
        // The second action is Decline; sending its intent answers 502, and the notification is
        // then removed.
        notification.actions[1].actionIntent.send();
        assertEquals(502, result(answer).getStatusCode());
        await(() -> shadowOf(notifications).getNotification(100) == null);
    }

    @Test
    public void inTheBackgroundTheNotificationsAcceptOpensTheAppWhichAccepts() throws Exception {
        FutureTask<HelloCommandResult> answer = hello(true);
        NotificationManager notifications = (NotificationManager) host.context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = await(() -> shadowOf(notifications).getNotification(100));

        notification.actions[0].actionIntent.send();
        // The Accept action starts the main activity, and building it from that intent lets it
        // accept the waiting request and clear the notification.
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(host.context).getNextStartedActivity()).setup();

        assertEquals(0, result(answer).getStatusCode());
        assertNull(shadowOf(notifications).getNotification(100));
    }

    @Test
    public void discoveryIsAnsweredOnlyWhileThePhoneIsVisible() throws Exception {
        // The reply is a pipe-separated line: a marker first, then at positions 4 to 6 the
        // address, the TCP port and the device name.
        String reply = Desktop.discover(InetAddress.getByName("127.0.0.1"), host.discoveryPort, host.replyPort, 5000);

        String[] fields = reply.split("\\|");
        assertEquals("DSMS-DISCOVERY-REPLY", fields[0]);
        assertEquals("127.0.0.1", fields[4]);
        assertEquals(String.valueOf(host.tcpPort), fields[5]);
        assertEquals(DeviceSettings.getDeviceName(host.context), fields[6]);

        host.serviceController.get().setAutoConnectEnabled(false);
        assertNull(Desktop.discover(InetAddress.getByName("127.0.0.1"), host.discoveryPort, host.replyPort, 1000));
    }

    @Test
    public void aRefusedDesktopLeavesTheConnectedOneServed() throws Exception {
        Desktop connected = host.connectPairedDesktop();
        desktop = connected;

        // A second, unregistered desktop is refused with 500 while the first is still connected.
        assertEquals(500, result(hello(false)).getStatusCode());

        // The first desktop still gets an answer: this call with a non-number reports StatusCode
        // -1.
        List<app.settings.Serializer> answer = result(async(() -> connected.call(new Desktop.Request("call-number.dsms.cmd.icl", "PhoneNumber=call me maybe"))));
        assertTrue(Desktop.describe(answer.get(answer.size() - 1)).contains("StatusCode=-1"));
        connected.close();
    }

    @Test
    public void aDesktopPairsOverUsb() throws Exception {
        ConnectionService connections = (ConnectionService) field(host.serviceController.get(), "connectionManager");
        // The tests rely on index 2 of the servers list being the USB listener and index 0 the
        // Bluetooth one.
        Object usb = ((List<?>) field(connections, "servers")).get(2);
        // Waits until the USB listener has bound its socket to the loopback address before the
        // desktop connects to it.
        assertTrue(await(() -> {
            try {
                java.net.ServerSocket socket = (java.net.ServerSocket) field(usb, "serverSocket");
                return socket != null && socket.getInetAddress().isLoopbackAddress();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }));
        desktop = Desktop.connect(desktopGuid, "Desk", "127.0.0.1", host.usbPort);

        assertEquals(0, acceptedOnTheMainScreen().getStatusCode());
        assertEquals(List.of("Desk (USB cable) connected"), await(() -> {
            List<String> rows = MainScreen.pairedDevices(main.get());
            // Only the desktop's USB rows are kept, so exactly one USB row must be present, and it
            // must be connected.
            return rows.stream().anyMatch(row -> row.startsWith("Desk (USB cable) connected")) ? rows.stream().filter(row -> row.startsWith("Desk (USB")).toList() : null;
        }));
    }

    @Test
    public void aDesktopPairsOverBluetooth() throws Exception {
        ConnectionService connections = (ConnectionService) field(host.serviceController.get(), "connectionManager");
        BluetoothCommunicationServer bluetooth = (BluetoothCommunicationServer) ((List<?>) field(connections, "servers")).get(0);
        BluetoothServerSocket serverSocket = await(() -> {
            try {
                return (BluetoothServerSocket) field(bluetooth, "serverSocket");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        // The shadow server socket hands back a socket as if a device with this address had
        // connected, and its streams become the desktop's channel.
        BluetoothSocket socket = shadowOf(serverSocket).deviceConnected(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"));
        desktop = new Desktop(desktopGuid, "Desk", shadowOf(socket).getOutputStreamSink(), shadowOf(socket).getInputStreamFeeder(), socket);

        assertEquals(0, acceptedOnTheMainScreen().getStatusCode());
        RegisteredDevice device = DatabaseProvider.getLegacyDatabase(host.context).getRegisteredDeviceRepository().findByGuid(desktopGuid);
        // The stored device records Bluetooth as its connection type, together with the remote
        // device's address.
        assertEquals("BLTH", device.getConnectionType().getCode());
        assertEquals("00:11:22:33:44:55", device.getAddress());
    }

    @Test
    public void whileConnectedTheForegroundNotificationNamesTheDesktopAndItsDisconnectCloses() throws Exception {
        desktop = Desktop.connect(desktopGuid, "Desk", "127.0.0.1", host.tcpPort);
        acceptedOnTheMainScreen();

        // While a desktop is connected, the service's foreground notification names it and offers
        // Disconnect.
        Notification notification = await(() -> shadowOf(host.serviceController.get()).getLastForegroundNotification());
        assertEquals("Connected to Desk", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Disconnect", notification.actions[0].title.toString());

        notification.actions[0].actionIntent.send();
        FutureTask<Object> next = async(() -> desktop.receive());
        // After Disconnect, the desktop's next read must fail with an IOException wrapped by the
        // future; a successful read means the link stayed up.
        try {
            result(next);
            fail("the connection stayed open");
        } catch (java.util.concurrent.ExecutionException e) {
            assertTrue(e.getCause() instanceof IOException);
        }
    }

    @Test
    public void anUnansweredPairRequestTimesOutWithItsNotification() throws Exception {
        desktop = Desktop.connect(desktopGuid, "Desk", "127.0.0.1", host.tcpPort);
        FutureTask<HelloCommandResult> answer = async(() -> desktop.hello(true));
        NotificationManager notifications = (NotificationManager) host.context.getSystemService(Context.NOTIFICATION_SERVICE);
        await(() -> shadowOf(notifications).getNotification(100));

        // Up to 70 rounds of 500 ms, about 35 seconds, idling the main looper so the service's
        // pair-request timeout can fire.
        for (int i = 0; i < 70 && !answer.isDone(); i++) {
            AppHost.idle();
            Thread.sleep(500);
        }

        // An unanswered request gets 503, and notification 100 now shows the timed-out text.
        assertEquals(503, result(answer).getStatusCode());
        assertEquals("A pair request timed out.", shadowOf(notifications).getNotification(100).extras.getString(Notification.EXTRA_TEXT));
    }
}
