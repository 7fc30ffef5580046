/*
 * Key names for the entries DeviceSettings keeps in its preferences file.
 */
package app.data;

public class PreferenceKeys {

    public static final String DEVICE_GUID = "DeviceGuid";
    public static final String DEVICE_NAME = "DeviceName";
    public static final String LAST_CONNECTED_DEVICE_ID = "LastConnectedDeviceId";
}
