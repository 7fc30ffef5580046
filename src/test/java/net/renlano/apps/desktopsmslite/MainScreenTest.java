/*
 * Exercises the main activity under Robolectric against a running service: renaming the device,
 * switching pairing visibility, the network and licence rows, paired-device info and removal, the
 * drawer and menus, and the first-run wizard. Setup marks the first run as done, grants
 * permissions and starts the service before each test builds the activity through show(). Teardown
 * destroys the activity before it stops the service. Dialog buttons are pressed and the main
 * looper is idled so handlers finish before assertions, and started() skips permission-request
 * intents when checking which screen was opened.
 */
package net.renlano.apps.desktopsmslite;

import static net.renlano.apps.desktopsmslite.AppHost.async;
import static net.renlano.apps.desktopsmslite.AppHost.await;
import static net.renlano.apps.desktopsmslite.AppHost.result;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import app.data.DeviceSettings;
import com.google.android.material.navigation.NavigationView;
import desktop.Desktop;
import java.net.InetAddress;
import net.renlano.apps.desktopsmslite.ui.licensing.LicensingOverviewActivity;
import net.renlano.apps.desktopsmslite.ui.mainactivity.MainActivity;
import net.renlano.apps.desktopsmslite.ui.paireddeviceinfo.PairedDeviceInfoActivity;
import net.renlano.apps.desktopsmslite.ui.settings.DesktopSmsSettingsActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private final AppHost host = new AppHost();
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        // Without this, the first-run wizard dialogs would appear over the screen in every test;
        // only the wizard test turns the flag back on.
        AppPrefs.setAppFirstRun(host.context, false);
        host.grantPermissions();
        host.startService();
    }

    @After
    public void tearDown() {
        // main stays null when a test never shows the screen, and the wizard test nulls it after
        // destroying its first activity.
        if (main != null) main.pause().stop().destroy();
        host.stopService();
    }

    private MainActivity show() {
        // setup() takes the activity through create, start and resume; idling afterwards lets work
        // posted during startup finish before the list is read.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        AppHost.idle();
        return main.get();
    }

    static void press(int button) {
        // Acts on whichever dialog Robolectric recorded last, so the dialog to answer must be the
        // newest one shown.
        latestDialog().getButton(button).performClick();
        AppHost.idle();
    }

    /** The next activity started that isn't a permission request. */
    static Intent started(android.app.Application app) {
        Intent intent;
        // Permission requests start an intent with neither a component nor data; those are
        // drained, so the first intent with either is returned, or null once none are queued.
        do {
            intent = shadowOf(app).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null && intent.getData() == null);
        return intent;
    }

    static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void theNameTappedIsRenamedOnOkAndKeptOnCancel() throws Exception {
        MainActivity activity = show();
        String old = DeviceSettings.getDeviceName(host.context);

        // The device's own name appears as a row title, and tapping it opens the rename dialog.
        MainScreen.click(activity, old);
        findEdit(latestDialog()).setText("Kept");
        // Cancel must leave the stored name unchanged even though the text field was edited.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(old, DeviceSettings.getDeviceName(host.context));

        MainScreen.click(activity, old);
        findEdit(latestDialog()).setText("Office phone");
        press(DialogInterface.BUTTON_POSITIVE);

        assertEquals("Office phone", DeviceSettings.getDeviceName(host.context));
        // The new name must reach both the discovery reply, as its last pipe-separated field, and
        // the hello exchange the host records when a paired desktop connects.
        assertTrue(Desktop.discover(InetAddress.getByName("127.0.0.1"), host.discoveryPort, host.replyPort, 5000).endsWith("|Office phone"));
        host.connectPairedDesktop().close();
        assertEquals("Office phone", host.lastHello.getDeviceName());

        // A rename must still be stored after the activity has lost its service binding.
        MainScreen.loseService(activity);
        MainScreen.click(activity, "Office phone");
        findEdit(latestDialog()).setText("Unbound");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Unbound", DeviceSettings.getDeviceName(host.context));
    }

    static EditText findEdit(AlertDialog dialog) {
        return find(dialog.getWindow().getDecorView(), EditText.class);
    }

    static <T extends View> T find(View view, Class<T> type) {
        // Depth-first: the view itself wins over its children, and children are searched in order,
        // so the first match in the tree is returned, or null if there is none.
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    static String title(AlertDialog dialog) {
        // Reads the title from the dialog's own title view by resource id.
        return ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString();
    }

    @Test
    public void untickingVisibilityStopsPairingAndDiscoveryUntilTickedAgain() throws Exception {
        MainActivity activity = show();

        // One tap toggles the setting; the preference is read with the opposite default, so an
        // unwritten key fails the check instead of passing.
        MainScreen.click(activity, "Visible for pairing");
        assertFalse(PreferenceManager.getDefaultSharedPreferences(host.context).getBoolean("is_device_available_for_pairing", true));
        // With visibility off, a discovery broadcast gets no reply within one second and a
        // pair-request hello is answered with status 504.
        assertNull(Desktop.discover(InetAddress.getByName("127.0.0.1"), host.discoveryPort, host.replyPort, 1000));
        Desktop desktop = Desktop.connect("new-desk", "New", "127.0.0.1", host.tcpPort);
        assertEquals(504, result(async(() -> desktop.hello(true))).getStatusCode());
        desktop.close();

        MainScreen.click(activity, "Visible for pairing");
        assertTrue(PreferenceManager.getDefaultSharedPreferences(host.context).getBoolean("is_device_available_for_pairing", false));
        // Discovery is answered again once visibility is back on.
        assertTrue(Desktop.discover(InetAddress.getByName("127.0.0.1"), host.discoveryPort, host.replyPort, 5000) != null);

        // The toggle still reaches preferences after the service binding is lost.
        MainScreen.loseService(activity);
        MainScreen.click(activity, "Visible for pairing");
        assertFalse(PreferenceManager.getDefaultSharedPreferences(host.context).getBoolean("is_device_available_for_pairing", true));
    }

    @Test
    public void theNetworkRowFollowsTheWifiStateAndATapRefreshesIt() throws Exception {
        MainActivity activity = show();
        // The title is built from the loopback address and the service's TCP port, so the row is
        // found only by this exact text.
        String title = "IP: 127.0.0.1 / Port: " + host.tcpPort;
        assertEquals("Connection OK", MainScreen.description(activity, title));

        ((WifiManager) host.context.getSystemService(android.content.Context.WIFI_SERVICE)).setWifiEnabled(false);
        // Tapping the row rechecks Wi-Fi; with Wi-Fi now off, the row is retitled and a toast
        // confirms the refresh.
        MainScreen.click(activity, title);

        assertEquals("Turn Wi-Fi on", MainScreen.description(activity, "Wi-Fi is off"));
        assertEquals("Connection status info updated", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theLicenceRowsShowTheFreeVersionAndOpenTheLicensingScreen() throws Exception {
        MainActivity activity = show();
        assertEquals("This device is running the free version", MainScreen.description(activity, "Upgrade your license"));

        MainScreen.click(activity, "Upgrade your license");
        Intent licensing = started(host.context);
        assertEquals(LicensingOverviewActivity.class.getName(), licensing.getComponent().getClassName());
        // The free level reaches the licensing screen as code 0; the default of -1 would show that
        // the extra was not sent.
        assertEquals(0, licensing.getIntExtra("currentLicenseCode", -1));

        NavigationView drawer = activity.findViewById(R.id.nav_view);
        MenuItem upgrade = drawer.getMenu().findItem(R.id.nav_upgrade_free_license);
        assertEquals("Upgrade your license", upgrade.getTitle().toString());
        // The drawer item with the same title must open the same licensing screen.
        drawer.getMenu().performIdentifierAction(R.id.nav_upgrade_free_license, 0);
        assertEquals(LicensingOverviewActivity.class.getName(), started(host.context).getComponent().getClassName());
    }

    @Test
    public void aPairedDeviceOpensItsInfoAndRemoveAsksFirst() throws Exception {
        Desktop desktop = host.connectPairedDesktop();
        MainActivity activity = show();
        // Waits until the connected desktop shows as a connected Wi-Fi row before it is tapped.
        await(() -> MainScreen.pairedDevices(activity).contains("Desk (Wi-Fi) connected") ? true : null);

        MainScreen.click(activity, "Desk");
        Intent info = started(host.context);
        // Robolectric doesn't launch started activities itself, so the info screen is built from
        // the captured intent.
        ActivityController<PairedDeviceInfoActivity> screen = Robolectric.buildActivity(PairedDeviceInfoActivity.class, info).setup();
        PairedDeviceInfoActivity infoActivity = screen.get();
        assertEquals("Desk", MainScreen.description(infoActivity, "Device name"));
        assertEquals("Network (Wifi)", MainScreen.description(infoActivity, "Connection type"));
        assertEquals("2.5", MainScreen.description(infoActivity, "Version"));
        // The GUID row shows the desktop's id, which for the host's paired desktop begins with
        // "desk-".
        assertTrue(MainScreen.description(infoActivity, "Device GUID").startsWith("desk-"));

        MainScreen.click(infoActivity, "Remove device");
        // Cancelling the confirmation keeps the info screen open.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(infoActivity.isFinishing());

        MainScreen.click(infoActivity, "Remove device");
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(infoActivity.isFinishing());
        // Confirming removal finishes the screen, clears the service's connected device and, after
        // a wait, removes the row from the main list.
        assertNull(host.serviceController.get().getConnectedDevice());
        await(() -> MainScreen.pairedDevices(activity).isEmpty() ? true : null);
        screen.pause().stop().destroy();
        desktop.close();

        // Also checks that the info screen can be built and torn down with no intent from the main
        // screen.
        Robolectric.buildActivity(PairedDeviceInfoActivity.class).setup().pause().stop().destroy();
    }

    @Test
    public void theDrawerAndMenusOpenTheirScreens() throws Exception {
        MainActivity activity = show();
        DrawerLayout drawerLayout = activity.findViewById(R.id.drawer_layout);
        java.util.List<Integer> drawerStates = new java.util.ArrayList<>();
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
                drawerStates.add(newState);
            }
        });
        // The host draws nothing, so the drawer starts sliding open but never gets there.
        find(activity.findViewById(R.id.licensing_overview_toolbar), android.widget.ImageButton.class).performClick();
        assertEquals(java.util.List.of(DrawerLayout.STATE_SETTLING), drawerStates);

        // The options menu and the drawer's settings item must both open the settings screen.
        shadowOf(activity).clickMenuItem(R.id.activity_mainactivity_menu_settings);
        assertEquals(DesktopSmsSettingsActivity.class.getName(), started(host.context).getComponent().getClassName());

        NavigationView drawer = activity.findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(R.id.nav_settings, 0);
        assertEquals(DesktopSmsSettingsActivity.class.getName(), started(host.context).getComponent().getClassName());
        // The rate item opens this package's store page through a data URI, and help opens a web
        // address.
        drawer.getMenu().performIdentifierAction(R.id.nav_rate_app, 0);
        assertEquals("market://details?id=net.renlano.apps.desktopsmslite", started(host.context).getDataString());
        drawer.getMenu().performIdentifierAction(R.id.nav_help, 0);
        assertTrue(started(host.context).getDataString().startsWith("http"));

        // Closing the app finishes the activity and stops the service, which shows up as the next
        // stopped-service intent.
        drawer.getMenu().performIdentifierAction(R.id.nav_closeApp, 0);
        assertTrue(activity.isFinishing());
        assertEquals(DesktopSmsService.class.getName(), shadowOf(host.context).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void theFirstRunWizardSetsForegroundAsksForPermissionsAndStopsOnDontShowAgain() throws Exception {
        AppPrefs.setAppFirstRun(host.context, true);
        // Denying SMS reading means the wizard's permission step has something to request.
        shadowOf(host.context).denyPermissions(android.Manifest.permission.READ_SMS);
        MainActivity activity = show();

        assertEquals("Welcome", title(latestDialog()));
        press(DialogInterface.BUTTON_POSITIVE);
        // Idled again so the next step's dialog is the latest one before its title is read.
        AppHost.idle();
        assertEquals("Background service", title(latestDialog()));
        press(DialogInterface.BUTTON_POSITIVE);
        AppHost.idle();
        // Accepting the background-service step turns on the keep-in-foreground preference.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(host.context).getBoolean("keep_desktop_sms_service_on_foreground", false));
        assertEquals("Permissions", title(latestDialog()));
        assertTrue(((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString()
                .endsWith("call log.\n\nThe app will now ask for its permissions."));
        press(DialogInterface.BUTTON_POSITIVE);
        AppHost.idle();
        // The first-run flag is cleared once the permission step is accepted.
        assertFalse(AppPrefs.isAppFirstRun(host.context));

        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(android.Manifest.permission.READ_SMS, asked[0]);
        // The denial is delivered by hand with request code 200, with one result for the single
        // requested permission, as the system would report a refusal.
        activity.onRequestPermissionsResult(200, asked, new int[] {android.content.pm.PackageManager.PERMISSION_DENIED});
        assertEquals("Permissions missing", title(latestDialog()));
        // The negative button of the missing-permissions dialog leads to the settings screen.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(DesktopSmsSettingsActivity.class.getName(), started(host.context).getComponent().getClassName());

        main.pause().stop().destroy();
        main = null;
        // After recorded dialogs are reset, a newly created screen shows none, so the wizard does
        // not come back once the first run is over.
        ShadowDialog.reset();
        show();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
