/*
 * Reads and writes two user-facing boolean settings in the app's default SharedPreferences. Both
 * settings default to false when never set. The key constants are public so other code can refer
 * to the same keys.
 */
package net.renlano.apps.desktopsmslite;

import android.content.Context;
import android.preference.PreferenceManager;

public class UserPrefs {
    public static final String PREF_KEEP_SERVICE_ON_FOREGROUND = "keep_desktop_sms_service_on_foreground";
    public static final boolean KEEP_SERVICE_ON_FOREGROUND_DEFAULT = false;
    public static final String PREF_PLAY_NOTIFICATION_ON_MESSAGE_SENT = "play_notification_on_message_sent";
    public static final boolean PLAY_NOTIFICATION_DEFAULT = false;

    public static boolean isKeepServiceOnForeground(Context context) {
        // The default preferences file is shared app-wide, so these keys must not clash with other
        // entries stored there.
        var prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(PREF_KEEP_SERVICE_ON_FOREGROUND, KEEP_SERVICE_ON_FOREGROUND_DEFAULT);
    }

    public static boolean isPlayNotificationOnMessageSent(Context context) {
        var prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(PREF_PLAY_NOTIFICATION_ON_MESSAGE_SENT, PLAY_NOTIFICATION_DEFAULT);
    }

    public static void setKeepServiceOnForeground(Context context, boolean value) {
        var prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // commit writes synchronously, blocking until done, and the boolean it returns is not
        // passed on to the caller.
        prefs.edit().putBoolean(PREF_KEEP_SERVICE_ON_FOREGROUND, value).commit();
    }

    public static void setPlayNotificationOnMessageSent(Context context, boolean value) {
        var prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putBoolean(PREF_PLAY_NOTIFICATION_ON_MESSAGE_SENT, value).commit();
    }
}
