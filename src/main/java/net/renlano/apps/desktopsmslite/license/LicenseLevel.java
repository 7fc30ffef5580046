/*
 * Maps each license level to a fixed integer code and back. A static lookup table, filled once
 * when the enum loads, serves the reverse lookups.
 */
package net.renlano.apps.desktopsmslite.license;

import java.util.HashMap;
import java.util.Map;

public enum LicenseLevel {
    FREE(0),
    PROFESSIONAL_PERPETUAL(1),
    PERSONAL(2),
    PERSONAL_PLUS(3),
    PROFESSIONAL_SUBSCRIPTION(4);

    private static Map valueToType = new HashMap();

    static {
        for (LicenseLevel type : values()) {
            valueToType.put(type.value, type);
        }
    }

    private int value;

    LicenseLevel(int type) {
        this.value = type;
    }

    /**
     * Returns null when no level has the given code, for example 5.
     */
    public static LicenseLevel fromValue(int value) {
        return (LicenseLevel)valueToType.get(value);
    }

    public int getValue() {
        return value;
    }
}
