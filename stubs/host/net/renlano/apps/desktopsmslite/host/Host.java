// Part of the app's host here (Robolectric): the phone's state that the app finds when it starts.
package net.renlano.apps.desktopsmslite.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.InetAddress;
import java.net.UnknownHostException;

import net.renlano.apps.desktopsmslite.DesktopSmsService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWifiInfo;

public final class Host {
    private Host() {
    }

    /**
     * Wi-Fi is on and has this machine's address, the Bluetooth radio is on, the phone can send
     * SMS, the alert sounds
     * play (for a second), and the message, contacts and call log stores are there.
     */
    public static void prepare(Application app) {
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        try {
            shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.1"));
        } catch (UnknownHostException e) {
            throw new IllegalStateException(e);
        }
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY_MESSAGING, true);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        for (String authority : TelephonyProvider.AUTHORITIES) {
            Robolectric.setupContentProvider(TelephonyProvider.class, authority);
        }
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsProvider.AUTHORITY);
        Robolectric.setupContentProvider(CallLogProvider.class, CallLogProvider.AUTHORITY);
    }

    /**
     * Creates the app's service as Android does when the app first starts or binds it, and hands
     * its binder to those that bind it.
     */
    public static ServiceController<DesktopSmsService> createService(Application app) {
        ServiceController<DesktopSmsService> service = Robolectric.buildService(DesktopSmsService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, DesktopSmsService.class), service.get().onBind(null));
        return service;
    }
}
