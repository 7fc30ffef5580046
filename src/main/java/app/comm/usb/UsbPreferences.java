/*
 * Reads the USB listen port from the default shared preferences and falls back to 9000 when the
 * key is unset.
 */
package app.comm.usb;

import android.content.Context;
import android.preference.PreferenceManager;

public class UsbPreferences {

    static final int DEFAULT_PORT = 9000;

    public static final String PREF_LISTEN_PORT = "usb_tcp_listen_port";

    public static int getListenPort(Context c) {
        return PreferenceManager.getDefaultSharedPreferences(c).getInt(PREF_LISTEN_PORT, DEFAULT_PORT);
    }
}
