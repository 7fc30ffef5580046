/*
 * Maps each ConnectionType to a four-letter code and to a localized display name, so a type can be
 * kept as a short string and turned back into a name later. Network is shown with the Wi-Fi string
 * resource.
 */
package app.connection.service;

import android.content.Context;

import net.renlano.apps.desktopsmslite.R;

public class ConnectionTypes {
    public static final String BLUETOOTH_CODE = "BLTH";
    public static final String NETWORK_CODE = "NETW";
    public static final String CABLE_CODE = "CABL";

    /**
     * A null argument makes the enum switch throw NullPointerException; the default branch only
     * matters for constants added to the enum later.
     */
    public static String getConnectionTypeCode(ConnectionType connectionType) {
        switch (connectionType){
            case Bluetooth:
                return BLUETOOTH_CODE;
            case Network:
                return NETWORK_CODE;
            case Cable:
                return CABLE_CODE;
            default:
                throw new IllegalArgumentException("Unknown connection type code.");
        }
    }

    /**
     * Codes must match exactly and are case-sensitive, so "blth" throws IllegalArgumentException;
     * a null code also throws, because a String switch calls hashCode on it.
     */
    public static String getConnectionTypeNameFromCode(Context context, String connectionTypeCode){
        switch (connectionTypeCode){
            case BLUETOOTH_CODE:
                return context.getString(R.string.connection_type_bluetooth);
            case NETWORK_CODE:
                return context.getString(R.string.connection_type_wifi);
            case CABLE_CODE:
                return context.getString(R.string.connection_type_cable);
                default:
                    throw new IllegalArgumentException("Unknown connection type code.");
        }
    }

    public static String getConnectionTypeName(Context context, ConnectionType connectionType) {
        switch (connectionType){
            case Bluetooth:
                return context.getString(R.string.connection_type_bluetooth);
            case Network:
                return context.getString(R.string.connection_type_wifi);
            case Cable:
                return context.getString(R.string.connection_type_cable);
            default:
                throw new IllegalArgumentException("Unknown connection type code.");
        }
    }
}
