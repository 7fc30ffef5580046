package app.net.server;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Keys are public so settings code can write them. The TCP port serves connections; discovery
 * requests arrive on one UDP port and replies go to the sender on another.
 */
public class NetworkPrefs {
    //region constants

    /**
     * TCP listen port (default value).
     */
    static final int DEFAULT_TCP_LISTEN_PORT = 8000;
    /**
     * Settings key for TCP listen port.
     */
    public static final String TCP_LISTEN_PORT_KEY = "network_tcp_listen_port";

    /**
     * UDP discovery listen port - default value.
     */
    static final int DEFAULT_DISCOVERY_LISTEN_PORT = 1910;
    /**
     * Settings key for discovery request listen port.
     */
    public static final String DISCOVERY_LISTEN_PORT_KEY = "udp_discovery_listen_port";

    /**
     * UDP discovery reply port - default value.
     */
    static final int DEFAULT_DISCOVERY_REPLY_PORT = 1911;
    /**
     * Settings key for discovery reply port.
     */
    public static final String DISCOVERY_REPLY_PORT_KEY = "udp_discovery_reply_port";

    //endregion

    /**
     * @return Get the TCP listen port from the settings, or the default value.
     */
    public static int getTcpListenPort(Context context) {
        // SharedPreferences.getInt throws ClassCastException if the value stored under the key is
        // not an int.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getInt(TCP_LISTEN_PORT_KEY, DEFAULT_TCP_LISTEN_PORT);
    }
    /**
     * @return Get the discovery listen port from the settings, or the default value.
     */
    public static int getDiscoveryListenPort(Context context) {
        // Used as the local UDP port on which discovery broadcasts are received.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getInt(DISCOVERY_LISTEN_PORT_KEY, DEFAULT_DISCOVERY_LISTEN_PORT);
    }
    /**
     * @return Get the discovery reply port from the settings, or the default value.
     */
    public static int getDiscoveryReplyPort(Context context) {
        // Replies are sent to this port on the requester's address, not to the port the request
        // came from.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getInt(DISCOVERY_REPLY_PORT_KEY, DEFAULT_DISCOVERY_REPLY_PORT);
    }

}
