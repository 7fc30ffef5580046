/*
 * A Robolectric test that opens the main activity from the launcher while the app's service runs.
 * It checks the rows the main screen lists and checks that the activity started and bound the
 * service. launcherIntent builds the same MAIN and LAUNCHER intent that a home-screen tap sends.
 */
package net.renlano.apps.desktopsmslite.ui.mainactivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import app.data.DeviceSettings;
import java.util.List;
import net.renlano.apps.desktopsmslite.AppHost;
import net.renlano.apps.desktopsmslite.DesktopSmsService;
import net.renlano.apps.desktopsmslite.host.AppStart;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName());
    }

    @Test
    public void theLauncherShowsTheMainScreenAndStartsTheService() throws Exception {
        AppHost host = new AppHost();
        host.startService();
        Application app = RuntimeEnvironment.getApplication();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcherIntent()).setup().get();

        // AppStart.rows gives the screen's rows as text: the first five are the device and network
        // sections, and the last is the Paired devices header.
        List<String> rows = AppStart.rows(activity);
        assertEquals("This device", rows.get(0));
        assertEquals(DeviceSettings.getDeviceName(app) + " | id: " + DeviceSettings.getDeviceGuid(app), rows.get(1));
        assertEquals("Visible for pairing | Desktops can find this phone and ask to pair.", rows.get(2));
        assertEquals("Network status", rows.get(3));
        // The port comes from the running host, so the expected text follows whatever port that
        // host uses.
        assertEquals("IP: 127.0.0.1 / Port: " + host.tcpPort + " | Connection OK", rows.get(4));
        assertEquals("Paired devices", rows.get(rows.size() - 1));

        // getNextStartedService removes and returns the oldest recorded service start, and a
        // single bound connection means the service was bound once.
        assertEquals(DesktopSmsService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
    }
}
