/*
 * Robolectric tests that drive the settings and licensing screens while the app's service is
 * running. setUp starts that service through AppHost and tearDown stops it, so each screen that a
 * test builds can bind to a live service. The settings tests click preferences by their titles
 * through MainScreen. They check the result in the default shared preferences, in the service's
 * foreground notification and in the latest dialog. The licensing test reads the upgrade list that
 * the stubbed billing client's catalogue fills, then runs a purchase flow that ends cancelled.
 */
package net.renlano.apps.desktopsmslite;

import static net.renlano.apps.desktopsmslite.AppHost.async;
import static net.renlano.apps.desktopsmslite.AppHost.await;
import static net.renlano.apps.desktopsmslite.AppHost.result;
import static net.renlano.apps.desktopsmslite.MainScreenTest.latestDialog;
import static net.renlano.apps.desktopsmslite.MainScreenTest.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.os.Build;
import android.preference.PreferenceManager;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import desktop.Desktop;
import java.io.IOException;
import java.util.concurrent.ExecutionException;
import net.renlano.apps.desktopsmslite.license.LicenseLevel;
import net.renlano.apps.desktopsmslite.ui.licensing.LicensingOverviewActivity;
import net.renlano.apps.desktopsmslite.ui.settings.DesktopSmsSettingsActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndLicensingTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own host and service.
     */
    private final AppHost host = new AppHost();

    @Before
    public void setUp() throws Exception {
        host.startService();
    }

    @After
    public void tearDown() {
        host.stopService();
    }

    @Test
    public void theSettingsStoreTheirChoicesAndKeepInForegroundShowsTheStoppableNotification() throws Exception {
        DesktopSmsSettingsActivity settings = Robolectric.buildActivity(DesktopSmsSettingsActivity.class).setup().get();
        AppHost.idle();

        MainScreen.click(settings, "Play notification on remote connection");
        MainScreen.click(settings, "Play notification on message sent");
        // Each default passed to getBoolean is the opposite of the expected value, so a click that
        // stored nothing makes its assertion fail.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(host.context).getBoolean("play_notification_on_remote_connection", true));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(host.context).getBoolean("play_notification_on_message_sent", false));

        MainScreen.click(settings, "Keep service in foreground");
        assertTrue(PreferenceManager.getDefaultSharedPreferences(host.context).getBoolean("keep_desktop_sms_service_on_foreground", false));
        // Robolectric's shadow keeps the last notification given to startForeground, so the test
        // can read its text and actions.
        Notification notification = shadowOf(host.serviceController.get()).getLastForegroundNotification();
        assertEquals("No desktop connected", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Stop", notification.actions[0].title.toString());
        // Sending the Stop action's PendingIntent and then idling lets the service handle it on
        // the main looper, after which it must have left the foreground.
        notification.actions[0].actionIntent.send();
        AppHost.idle();
        assertTrue(shadowOf(host.serviceController.get()).isForegroundStopped());

        // The expected text is the version name followed by the version code in brackets, so
        // changing either in the build breaks this check.
        assertEquals("1.9.0 (20)", MainScreen.description(settings, "App version"));
        assertEquals(Build.MANUFACTURER + " (" + Build.MODEL + ")", MainScreen.description(settings, "Device"));
    }

    @Test
    public void checkPermissionsAsksForWhatIsMissingAndSaysWhenAllAreGranted() throws Exception {
        DesktopSmsSettingsActivity settings = Robolectric.buildActivity(DesktopSmsSettingsActivity.class).setup().get();

        MainScreen.click(settings, "Check permissions");
        // With nothing granted yet, one request asks for all seven permissions at once.
        assertEquals(7, shadowOf(settings).getLastRequestedPermission().requestedPermissions.length);

        host.grantPermissions();
        MainScreen.click(settings, "Check permissions");
        assertEquals("Permissions OK", title(latestDialog()));

        // Calling the callback directly with empty arrays for request code 200 must still end in
        // the missing-permissions dialog, even though permissions were granted above.
        settings.onRequestPermissionsResult(200, new String[0], new int[0]);
        assertEquals("Permissions missing", title(latestDialog()));
    }

    @Test
    public void resetConnectionDisconnectsTheDesktopAndClosesTheScreen() throws Exception {
        // The desktop is paired and connected before the screen opens, so Reset connection has a
        // live link to cut.
        Desktop desktop = host.connectPairedDesktop();
        DesktopSmsSettingsActivity settings = Robolectric.buildActivity(DesktopSmsSettingsActivity.class).setup().get();
        AppHost.idle();

        MainScreen.click(settings, "Reset connection");

        assertTrue(settings.isFinishing());
        try {
            // receive runs through async and result, so a failure reaches the test as an
            // ExecutionException, and its cause must be the IOException from the closed
            // connection.
            result(async(desktop::receive));
            fail("the connection stayed open");
        } catch (ExecutionException e) {
            assertTrue(e.getCause() instanceof IOException);
        }
        desktop.close();

        // A second screen, whose service binding is dropped, checks that Reset connection still
        // closes the screen when no service is bound.
        DesktopSmsSettingsActivity unbound = Robolectric.buildActivity(DesktopSmsSettingsActivity.class).setup().get();
        MainScreen.loseService(unbound);
        MainScreen.click(unbound, "Reset connection");
        assertTrue(unbound.isFinishing());
    }

    @Test
    public void theLicensingScreenOffersTheCataloguesUpgradesAndACancelledPurchaseKeepsTheLevel() throws Exception {
        // License code 0 opens the screen at the free level, as the title check below confirms.
        Intent intent = new Intent(host.context, LicensingOverviewActivity.class).putExtra("currentLicenseCode", 0);
        ActivityController<LicensingOverviewActivity> screen = Robolectric.buildActivity(LicensingOverviewActivity.class, intent).setup();
        LicensingOverviewActivity licensing = screen.get();

        assertEquals("DesktopSMS Free version", ((TextView) licensing.findViewById(R.id.licensing_overview_license_available_title)).getText().toString());
        // The lambda gives null until the list has an adapter, so await waits until the upgrade
        // options have been loaded.
        RecyclerView options = await(() -> {
            RecyclerView list = licensing.findViewById(R.id.licensing_overview_upgrade_options_recycler_view);
            return list.getAdapter() == null ? null : list;
        });
        // The free level is offered one upgrade, and its EUR 4.99 price is the Professional
        // product's 4990000 micros divided by one million.
        assertEquals(1, options.getAdapter().getItemCount());
        // RecyclerView makes its child views only during layout, so the test measures and lays it
        // out by hand to reach the first card.
        options.measure(0, 0);
        options.layout(0, 0, 1000, 1000);
        android.view.View card = options.getChildAt(0);
        assertEquals("DesktopSMS Professional", ((TextView) card.findViewById(R.id.activity_licensing_overview_upgrade_option_item_title)).getText().toString());
        assertEquals("EUR 4.99", ((TextView) card.findViewById(R.id.activity_licensing_overview_upgrade_option_item_price)).getText().toString());

        card.findViewById(R.id.activity_licensing_overview_upgrade_option_item_upgrade_button).performClick();
        AppHost.idle();

        // The purchase flow ends as cancelled by the user, which the screen reports in a snackbar,
        // and the service's license must stay FREE.
        TextView snackbar = await(() -> (TextView) licensing.findViewById(R.id.snackbar_text));
        assertEquals("Purchase cancelled.", snackbar.getText().toString());
        assertEquals(LicenseLevel.FREE, host.serviceController.get().getLicenseType());
        // Takes the activity to the end of its lifecycle before tearDown stops the service.
        screen.pause().stop().destroy();
    }
}
