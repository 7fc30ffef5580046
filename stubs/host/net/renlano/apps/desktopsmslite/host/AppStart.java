// Part of the app's host here (Robolectric): starts the app as Android's launcher does and keeps
// it running, its main thread served, so that a desktop on this machine can discover it, pair and
// send requests. A pair request shown meanwhile is answered on the terminal (y/n). Run through
// JUnit (see the README): -Dapp.seconds sets how long it runs; Enter stops it sooner.
package net.renlano.apps.desktopsmslite.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.renlano.apps.desktopsmslite.DesktopSmsService;
import net.renlano.apps.desktopsmslite.ui.listitem.HeaderItem;
import net.renlano.apps.desktopsmslite.ui.listitem.ListItem;
import net.renlano.apps.desktopsmslite.ui.listitem.PropertyListAdapter;
import net.renlano.apps.desktopsmslite.ui.listitem.TitledItem;
import net.renlano.apps.desktopsmslite.ui.mainactivity.MainActivity;
import net.renlano.apps.desktopsmslite.ui.mainactivity.PairRequestDialog;
import net.renlano.apps.desktopsmslite.ui.mainactivity.PairedDeviceItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class AppStart {
    /** Each visible row of the screen's list: its title, and its description after " | ". */
    public static List<String> rows(android.app.Activity activity) {
        ListView list = activity.findViewById(android.R.id.list);
        List<String> rows = new ArrayList<>();
        for (ListItem item : ((PropertyListAdapter) list.getAdapter()).getItems()) {
            if (!item.isVisible()) {
                continue;
            }
            if (item instanceof HeaderItem) {
                rows.add(((HeaderItem) item).getTitle());
            } else if (item instanceof TitledItem) {
                TitledItem titled = (TitledItem) item;
                rows.add(titled.getDescription() == null ? titled.getTitle() : titled.getTitle() + " | " + titled.getDescription());
            } else if (item instanceof PairedDeviceItem) {
                PairedDeviceItem device = (PairedDeviceItem) item;
                rows.add(device.getName() + " (" + device.getConnectionTypeName() + ")" + (device.isConnected() ? " connected" : ""));
            }
        }
        return rows;
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Host.prepare(app);
        // As a user who granted what the app asks for.
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS, Manifest.permission.SEND_SMS,
                Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_PHONE_STATE);
        ServiceController<DesktopSmsService> service = Host.createService(app);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, MainActivity.class.getName());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        serve(1000);
        System.out.println("Main screen:");
        for (String row : rows(main.get())) {
            System.out.println("  " + row);
        }

        LinkedBlockingQueue<String> typed = new LinkedBlockingQueue<>();
        Thread terminal = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    typed.put(line.trim());
                }
            } catch (Exception ignored) {
                // no terminal: the time limit ends the run
            }
        });
        terminal.setDaemon(true);
        terminal.start();

        long seconds = Long.getLong("app.seconds", 300);
        System.out.println("Running for " + seconds + " s; Enter stops it.");
        long end = System.currentTimeMillis() + seconds * 1000;
        List<String> shownRows = rows(main.get());
        while (System.currentTimeMillis() < end) {
            serve(100);
            PairRequestDialog request = (PairRequestDialog) main.get().getSupportFragmentManager().findFragmentByTag("PairRequestDialog");
            Dialog dialog = request == null ? null : request.getDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("Pair request: " + ((android.widget.TextView) dialog.findViewById(
                        net.renlano.apps.desktopsmslite.R.id.pair_request_dialog_device_name)).getText() + ". Accept? [y/n]");
                // While this waits up to 30 s for an answer, the main looper is not idled, so the
                // app's main thread does nothing meanwhile, unlike on Android; no answer in time
                // counts as a decline.
                String answer = typed.poll(30, TimeUnit.SECONDS);
                boolean accept = answer != null && answer.toLowerCase().startsWith("y");
                ((AlertDialog) dialog).getButton(accept ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
                System.out.println(accept ? "Accepted." : "Declined.");
                continue;
            }
            if (typed.poll() != null) {
                break;
            }
            List<String> now = rows(main.get());
            if (!now.equals(shownRows)) {
                System.out.println("Main screen now:");
                for (String row : now) {
                    System.out.println("  " + row);
                }
                shownRows = now;
            }
        }
        main.pause().stop().destroy();
        service.destroy();
        System.out.println("Stopped.");
    }

    private static void serve(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // Android runs the main looper without pause; here queued main-thread work runs only
            // in these idle calls, at most every 20 ms, and only while serve is running.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
