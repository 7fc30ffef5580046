/*
 * Reads the Wi-Fi connection's IPv4 address and turns the Wi-Fi state, the address and the TCP
 * listen port saved in NetworkPrefs into status text for display.
 */
package net.renlano.apps.desktopsmslite.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;

import androidx.annotation.Nullable;

import net.renlano.apps.desktopsmslite.R;
import app.net.server.NetworkPrefs;

public class NetworkUtils {
    public static @Nullable String getIpAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ipAddress = wifiInfo.getIpAddress();
        // An address of 0 means no usable address and yields null; any other value becomes dotted
        // text.
        return (ipAddress == 0) ? null : Formatter.formatIpAddress(ipAddress);
    }

    /**
     * Returns two strings: index 0 is an address line or the Wi-Fi-off text, and index 1 is the
     * status or advice text.
     */
    public static String[] getNetworkStatus(Context context) {
        String[] messages = new String[2];

        WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ipAddress = wifiInfo.getIpAddress();
        // Formatted even when the address is 0, but only used when it is non-zero.
        String ipAddressString = Formatter.formatIpAddress(ipAddress);

        int port = NetworkPrefs.getTcpListenPort(context);

        // Index 0 shows the address and port only when Wi-Fi is enabled and has a non-zero
        // address; an enabled adapter without one shows placeholder dashes.
        if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
            // Wi-Fi adapter is ON
            if (ipAddress == 0) {
            // Found Wi-Fi, but IP address from Wi-Fi is not correct
                messages[0] = "IP: -.-.-.-";
            } else {
                messages[0] = String.format("IP: %s / Port: %s", ipAddressString, port);
            }
        }
        else {
            messages[0] = context.getString(R.string.main_activity_text_network_connection_status_wifi_off);
        }

        // Index 1 follows the same two checks: Wi-Fi off asks the user to turn it on, no address
        // reports an invalid IP, and otherwise it reports the connection as working.
        if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
            if (ipAddress == 0) {
                messages[1] = context.getString(R.string.main_activity_text_network_connection_status_no_valid_ip);
            }
            else {
                messages[1] = context.getString(R.string.main_activity_text_network_connection_status_connection_ok);
            }
        }
        else {
            messages[1] = context.getString(R.string.main_activity_text_network_connection_status_turn_wifi_on);
        }

        return messages;
    }
}
