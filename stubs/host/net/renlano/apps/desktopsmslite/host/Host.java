// Part of the app's host here (Robolectric): the phone's state that the app finds when it starts.
package net.renlano.apps.desktopsmslite.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWifiInfo;

public final class Host {
    private Host() {
    }

    /**
     * Wi-Fi is on and has this machine's address, the Bluetooth radio is on, and the alert sounds
     * play (for a second).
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
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }
}
