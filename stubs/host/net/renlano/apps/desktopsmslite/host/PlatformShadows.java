// Part of the app's host here (Robolectric): where its stand-ins for the platform's classes act
// otherwise than the platform, these make them act as the platform does.
package net.renlano.apps.desktopsmslite.host;

import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.net.wifi.WifiManager;
import android.telephony.SmsManager;

import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothServerSocket;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowWifiManager;

public final class PlatformShadows {
    private PlatformShadows() {
    }

    /** The Wi-Fi lock stand-ins keep no binder, which the platform's toString reads. */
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

    /** An interrupted accept leaves the thread interrupted, as the platform's does. */
    @Implements(BluetoothServerSocket.class)
    public static class InterruptibleAccept extends ShadowBluetoothServerSocket {
        @Implementation
        @Override
        protected BluetoothSocket accept(int timeout) throws IOException {
            try {
                return super.accept(timeout);
            } catch (IOException e) {
                if (e.getCause() instanceof InterruptedException) {
                    Thread.currentThread().interrupt();
                }
                throw e;
            }
        }
    }

    /** The host's SMS manager records sent messages itself; it only lacks a subscription id. */
    @Implements(SmsManager.class)
    public static class RecordedSms extends ShadowSmsManager {
        /** The platform asks the radio service, which the host has not. */
        @Implementation
        protected int getSubscriptionId() {
            return getDefaultSmsSubscriptionId();
        }
    }
}
