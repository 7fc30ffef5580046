// Part of the app's host here (Robolectric): its Wi-Fi lock stand-ins keep no binder, and the
// platform's toString reads it; these give the lock's state instead.
package net.renlano.apps.desktopsmslite.host;

import android.net.wifi.WifiManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiManager;

public final class WifiLockShadows {
    private WifiLockShadows() {
    }

    @Implements(WifiManager.WifiLock.class)
    public static class WifiLockText extends ShadowWifiManager.ShadowWifiLock {
        @Implementation
        @Override
        public String toString() {
            return "WifiLock{held=" + isHeld() + "}";
        }
    }

    @Implements(WifiManager.MulticastLock.class)
    public static class MulticastLockText extends ShadowWifiManager.ShadowMulticastLock {
        @Implementation
        @Override
        public String toString() {
            return "MulticastLock{held=" + isHeld() + "}";
        }
    }
}
