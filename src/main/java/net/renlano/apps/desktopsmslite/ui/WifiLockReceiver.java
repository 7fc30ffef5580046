/*
 * Holds a high-performance Wi-Fi lock and a multicast lock created from the system WifiManager,
 * and toggles the multicast lock on screen on and off broadcasts. The constructor builds both
 * locks as non-reference-counted, so each acquire and release method just checks isHeld, changes
 * the state and logs both locks. Screen broadcasts touch only the multicast lock; the Wi-Fi lock
 * changes only when a caller invokes acquireWifiLock or releaseWifiLock.
 */
package net.renlano.apps.desktopsmslite.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.util.Log;

public class WifiLockReceiver extends BroadcastReceiver {
    private static final String LOG_TAG = "DeskSMS:WifiLock";
    private WifiManager.MulticastLock multicastLock;
    private WifiManager.WifiLock wifiLock;

    public WifiLockReceiver(Context context) {
        // Init wifi locks.
        WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        this.multicastLock = wifiManager.createMulticastLock("DesktopSmsMulticastLock");
        this.wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "DesktopSmsWifiLock");

        // Without reference counting, a single release drops the lock however many times acquire
        // ran, so repeated screen-on and screen-off handling can't leave it stacked.
        this.multicastLock.setReferenceCounted(false);
        this.wifiLock.setReferenceCounted(false);
    }

    /**
     * Logs the toString of both locks, which includes their held state, after every acquire or
     * release.
     */
    private void logLockStatus() {
        Log.v(LOG_TAG, "Wifi/Wifi-lock status: " + this.wifiLock.toString());
        Log.v(LOG_TAG, "Wifi/Multicast-lock status: " + this.multicastLock.toString());
    }

    public void acquireMulticastLock() {
        Log.v(LOG_TAG, "Acquire multicast lock.");
        if (this.multicastLock != null) {
            if (!this.multicastLock.isHeld())
                this.multicastLock.acquire();
        }
        logLockStatus();
    }

    public void acquireWifiLock() {
        Log.v(LOG_TAG, "Acquire wifi lock.");
        if (this.wifiLock != null) {
            if (!this.wifiLock.isHeld())
                this.wifiLock.acquire();
        }
        logLockStatus();
    }

    public void releaseMulticastLock() {
        Log.v(LOG_TAG, "Release multicast lock.");
        if (this.multicastLock != null) {
            if (this.multicastLock.isHeld())
                this.multicastLock.release();
        }
        logLockStatus();
    }

    public void releaseWifiLock() {
        Log.v(LOG_TAG, "Release wifi lock.");
        if (this.wifiLock != null) {
            if (this.wifiLock.isHeld())
                this.wifiLock.release();
        }
        logLockStatus();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.v(LOG_TAG, "Screen ON/OFF detected, action: " + intent.getAction());
        // Any action other than these two leaves both locks unchanged.
        if (intent.getAction().equals("android.intent.action.SCREEN_OFF"))
            releaseMulticastLock();
        if (intent.getAction().equals("android.intent.action.SCREEN_ON"))
            acquireMulticastLock();
    }
}
