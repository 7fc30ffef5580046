/*
 * Keeps a few per-device values in one private SharedPreferences file: a generated identifier, a
 * display name and the last connected device id. The public methods are static and synchronized on
 * the class, so a read-then-store sequence runs as one step within the process. All of them go
 * through the private helpers, which open the same file and map a missing entry to null and a null
 * value to a removed key.
 */
package app.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import java.util.UUID;

public class DeviceSettings {

    private static final String PREFS_NAME = "net.example.apps.desktopsmslite.metadata";

    /**
     * The first call stores a random UUID with its hyphens removed and lower-cased, 32 hex
     * characters; every later call returns that stored value.
     */
    public static synchronized String getDeviceGuid(Context context) {
        String guid;
        guid = readString(context, PreferenceKeys.DEVICE_GUID);

        if (guid == null) {
            guid = UUID.randomUUID().toString().replaceAll("-", "").toLowerCase();
            writeString(context, PreferenceKeys.DEVICE_GUID, guid);
        }

        return guid;
    }

    /**
     * A stored name wins. Otherwise the system device_name setting with the model appended, such
     * as "Living room [M1]", or else the bare Build.MODEL, is stored and returned, so the name
     * stays fixed afterwards.
     */
    public static synchronized String getDeviceName(Context context) {
        String settingName;
        settingName = readString(context, PreferenceKeys.DEVICE_NAME);
        if (settingName != null) {
            return settingName;
        }

        // Any failure reading the setting is swallowed and leads to the model fallback.
        try {
            settingName = Settings.System.getString(context.getContentResolver(), "device_name");
        } catch (Exception ex) {
            // do nothing
        }

        if (settingName != null) {
            settingName = String.format("%s [%s]", settingName, Build.MODEL);
            writeString(context, PreferenceKeys.DEVICE_NAME, settingName);
            return settingName;
        }

        settingName = Build.MODEL;
        writeString(context, PreferenceKeys.DEVICE_NAME, settingName);
        return settingName;
    }

    public static synchronized Long getLastConnectedDeviceId(Context context) {
        return readLong(context, PreferenceKeys.LAST_CONNECTED_DEVICE_ID);
    }

    private static Long readLong(Context context, String name) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // -1 marks an absent key, so a stored -1 also reads back as null.
        long value = preferences.getLong(name, -1);
        if (value == -1) {
            return null;
        }
        return value;
    }

    private static String readString(Context context, String name) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        return preferences.getString(name, null);
    }

    public static synchronized void setDeviceName(Context context, String value) {
        writeString(context, PreferenceKeys.DEVICE_NAME, value);
    }

    public static synchronized void setLastConnectedDeviceId(Context context, Long value) {
        writeLong(context, PreferenceKeys.LAST_CONNECTED_DEVICE_ID, value);
    }

    private static void writeLong(Context context, String name, Long value) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        if (value == null) {
            edit.remove(name);
        } else {
            edit.putLong(name, value);
        }
        // commit writes synchronously, so a read right after sees the new value.
        edit.commit();
    }

    private static void writeString(Context context, String name, String value) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        if (value == null) {
            edit.remove(name);
        } else {
            edit.putString(name, value);
        }
        edit.commit();
    }

}
