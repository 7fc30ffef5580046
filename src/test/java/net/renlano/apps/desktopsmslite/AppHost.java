package net.renlano.apps.desktopsmslite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import desktop.Desktop;
import java.io.IOException;
import net.renlano.apps.desktopsmslite.host.Host;
import java.net.ServerSocket;
import java.net.Socket;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Test helper: the app as Android joins it here, on ports of this machine that are free.
 */
public final class AppHost {
    public final int tcpPort = freePort();
    public final int usbPort = freePort();
    public final int discoveryPort = freePort();
    public final int replyPort = freePort();
    public final Application context = RuntimeEnvironment.getApplication();
    public ServiceController<DesktopSmsService> serviceController;
    public icl.hello.HelloCommandResult lastHello;

    public AppHost() {
        forgetDatabase();
        Host.prepare(context);
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt("network_tcp_listen_port", tcpPort)
                .putInt("usb_tcp_listen_port", usbPort)
                .putInt("udp_discovery_listen_port", discoveryPort)
                .putInt("udp_discovery_reply_port", replyPort)
                .commit();
    }

    /** The permissions that the first run asks for, granted. */
    public void grantPermissions() {
        shadowOf(context).grantPermissions(android.Manifest.permission.READ_SMS, android.Manifest.permission.SEND_SMS,
                android.Manifest.permission.RECEIVE_SMS, android.Manifest.permission.READ_CONTACTS,
                android.Manifest.permission.CALL_PHONE, android.Manifest.permission.READ_CALL_LOG,
                android.Manifest.permission.READ_PHONE_STATE);
    }

    /** A desktop that was paired before, connected over TCP. */
    public Desktop connectPairedDesktop() throws Exception {
        String guid = "desk-" + System.nanoTime();
        app.data.repository.RepositoryProvider db = net.renlano.apps.desktopsmslite.database.DatabaseProvider.getLegacyDatabase(context);
        long network = db.getConnectionTypeRepository().findByCode("NETW").getEntityId();
        db.getRegisteredDeviceRepository().insert(new app.model.RegisteredDevice(guid, "Desk", "/127.0.0.1", network, new java.util.Date(), null, true, 2, 5));
        Desktop desktop = Desktop.connect(guid, "Desk", "127.0.0.1", tcpPort);
        lastHello = result(async(() -> desktop.hello(false)));
        if (lastHello.getStatusCode() != 0) {
            throw new AssertionError("the paired desktop was refused");
        }
        // The service tells of the connection once it follows the phone's stores for it.
        await(() -> {
            android.app.Notification shown = shadowOf(serviceController.get()).getLastForegroundNotification();
            return shown != null && String.valueOf(shown.extras.get(android.app.Notification.EXTRA_TEXT)).startsWith("Connected to");
        });
        return desktop;
    }

    /** A row stored through the app's content resolver, as the phone's own apps store it. */
    public android.net.Uri insert(String uri, Object... nameValues) {
        android.content.ContentValues values = new android.content.ContentValues();
        for (int i = 0; i < nameValues.length; i += 2) {
            Object value = nameValues[i + 1];
            if (value instanceof byte[]) values.put((String) nameValues[i], (byte[]) value);
            else values.put((String) nameValues[i], String.valueOf(value));
        }
        return context.getContentResolver().insert(android.net.Uri.parse(uri), values);
    }

    /** A contact with these phone numbers (mobile); returns its id. */
    public long contact(String name, String... numbers) {
        long id = Long.parseLong(insert("content://com.android.contacts/contacts", "display_name", name, "lookup", "key-" + name).getLastPathSegment());
        for (String number : numbers) {
            insert("content://com.android.contacts/data", "contact_id", id, "raw_contact_id", id,
                    "mimetype", net.renlano.apps.desktopsmslite.host.ContactsProvider.PHONE, "data1", number, "data2", 2);
        }
        return id;
    }

    /** The app keeps its open database in statics, which outlive a test's files: each test opens its own. */
    private static void forgetDatabase() {
        try {
            for (String[] field : new String[][] {{"net.renlano.apps.desktopsmslite.database2.DbHelper", "instance"},
                    {"net.renlano.apps.desktopsmslite.database.DatabaseProvider", "legacyDatabase"},
                    {"net.renlano.apps.desktopsmslite.database.DatabaseProvider", "database"}}) {
                java.lang.reflect.Field held = Class.forName(field[0]).getDeclaredField(field[1]);
                held.setAccessible(true);
                held.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static int freePort() {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Creates the service as Android does and lets the main thread run until it listens on TCP. */
    public DesktopSmsService startService() throws InterruptedException {
        serviceController = Host.createService(context);
        DesktopSmsService service = serviceController.get();
        for (int i = 0; i < 100 && !accepts(tcpPort); i++) {
            idle();
            Thread.sleep(50);
        }
        return service;
    }

    public void stopService() {
        if (serviceController != null) {
            serviceController.destroy();
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Serves the main thread until the value is there (ten seconds at most). */
    public static <T> T await(java.util.function.Supplier<T> value) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            idle();
            T result = value.get();
            if (result != null && !Boolean.FALSE.equals(result)) {
                return result;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    /** Runs the call on its own thread, as a desktop would, while the test serves the main thread. */
    public static <T> java.util.concurrent.FutureTask<T> async(java.util.concurrent.Callable<T> call) {
        java.util.concurrent.FutureTask<T> task = new java.util.concurrent.FutureTask<>(call);
        new Thread(task).start();
        return task;
    }

    public static <T> T result(java.util.concurrent.FutureTask<T> task) throws Exception {
        await(task::isDone);
        return task.get();
    }

    public static boolean accepts(int port) {
        try (Socket ignored = new Socket("127.0.0.1", port)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
