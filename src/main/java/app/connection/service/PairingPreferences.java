/*
 * Reads and writes two boolean settings in the default shared preferences: whether the device
 * accepts pairing, and whether a notification plays on a remote connection. Both read as true
 * until they are set.
 */
package app.connection.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PairingPreferences {

    public static final String PREF_PAIRING_AVAILABLE = "is_device_available_for_pairing";
    public static final boolean DEFAULT_PAIRING_AVAILABLE = true;

    public static final String PREF_PLAY_NOTIFICATION = "play_notification_on_remote_connection";
    public static final boolean DEFAULT_PLAY_NOTIFICATION = true;

    public static boolean isAvailableForPairing(Context context){
        // The default applies only while the key is absent, so a fresh install reports the device
        // as available.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_PAIRING_AVAILABLE, DEFAULT_PAIRING_AVAILABLE);
    }

    public static boolean isPlayNotificationEnabled(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_PLAY_NOTIFICATION, DEFAULT_PLAY_NOTIFICATION);
    }

    public static void setAvailableForPairing(Context context, boolean available){
        SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(context).edit();
        e.putBoolean(PREF_PAIRING_AVAILABLE, available);
        // apply updates the in-memory value at once and writes to disk in the background, so a
        // read straight after this in the same process already sees the new value.
        e.apply();
    }

    public static void setPlayNotificationEnabled(Context context, boolean enabled){
        SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(context).edit();
        e.putBoolean(PREF_PLAY_NOTIFICATION, enabled);
        e.apply();
    }
}
