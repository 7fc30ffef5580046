/*
 * Central store of fixed values used across the app. These cover product identifiers and their
 * single-element array forms, opaque string fragments, the preference file name, notification
 * channel ids and labels, and notification ids. They also cover intent action strings and numeric
 * limits for thumbnails, retries, paging, batching and connection timeouts. The String and int
 * constants are compile-time constants, so users inline them and must be recompiled when a value
 * changes. The array constants are not inlined.
 */
package net.renlano.apps.desktopsmslite;

public class AppConstants {
    public static final String SKU_PERSONAL = "dsms.lite.personal";
    public static final String PERSONAL_PART = "q5Oxo6UmWEvuufkUm411ekBHBk6USsDk3l6N3sP/V0REXLVe4oFJCc4vzi53m6WVlo8YMUhKEujIp8OiD";


    /**
     * Separate identifiers cover buying a tier outright and upgrading into it.
     */
    public static final String SKU_PERSONAL_PLUS = "dsms.lite.personalplus";
    public static final String SKU_PERSONAL_PLUS_UPGRADE = "dsms.lite.personalplus.upgrade";
    public static final String PERSONAL_PLUS_PART = "9d4bTpdPf9foknBhaiPFdIA1T+K1ppRSAtAO/SSjAvjkbcz1Ncpfd2fUkkZibUol6O3QyNplAbEp8";

    public static final String SKU_PRO_PERPETUAL = "dsms.lite.pro.perpetual";
    public static final String SKU_PRO_PERPETUAL_UPGRADE = "dsms.lite.pro.perpetual.upgrade";
    public static final String SKU_PRO_SUBSCRIPTION = "dsms.lite.pro.subscription";
    public static final String PRO_PART = "BAQADIwGbPxvbaFdZ6MdWadrpfAeNuCSYZVHjCYjo2Q7ihQBsQxIsxr/JNrhKUF9u1pTdtgGFO";

    /**
     * AppPrefs also uses this as its SharedPreferences file name, so changing it leaves earlier
     * saved values behind in the old file.
     */
    public static final String PACKAGE_NAME = "net.renlano.apps.desktopsmslite";
    public static final String APP_NAME = "DesktopSMS";
    public static final String APP_UUID = "CF8A701B-F2A3-4102-AD01-D4EC381E4513";
    public static final String PAIR_REQUEST_CHANNEL_ID = "nch_dsms_pair_requests";
    public static final String NOTIFICATION_CHANNEL_GROUP = "DesktopSMS";
    public static final String PAIR_REQUEST_CHANNEL_NAME = "DesktopSMS pair requests";
    public static final String FG_SERVICE_CHANNEL_ID = "nch_dsms_fg_service";
    public static final String FG_SERVICE_NAME = "DesktopSMS Service";
    public static final String FG_SERVICE_DESCRIPTION = "DesktopSMS foreground service";
    /**
     * The distinct values 101 and 100 keep these two notification ids from colliding.
     */
    public static final int FOREGROUND_NOTIFICATION_ID = 101;
    public static final int PAIR_REQUEST_NOTIFICATION_ID = 100;
    public static final int THUMBNAIL_QUALITY = 80;
    public static final int MAX_RETRY_COUNT = 10;
    public static final int MAX_MESSAGES_PER_REQUEST = 100;
    public static final int RETRY_DELAY_SECONDS = 3;
    public static final int MAX_BATCH_SIZE = 200;
    public static final int CONNECTION_TIMEOUT_SECONDS = 2;
    /**
     * Action strings are compared exactly, so the code that sends an intent and the code that
     * receives it must use the same constant.
     */
    public static final String ACTION_FOREGROUND_SERVICE_STOP = "net.renlano.apps.desktopsmslite.FOREGROUND_SERVICE_STOP";
    public static final String ACTION_PAIR_REQUEST = "net.renlano.apps.desktopsmslitePAIR_REQUEST";
    public static final String ACTION_PAIR_REQUEST_ACCEPT = "net.renlano.apps.desktopsmslitePAIR_REQUEST_ACCEPT";
    public static final String ACTION_PAIR_REQUEST_DECLINE = "net.renlano.apps.desktopsmslitePAIR_REQUEST_DECLINE";
    public static final String ACTION_LICENSING_CHANGED = "net.renlano.apps.desktopsmsliteLICENSING_CHANGED";
    public static final String PART_1 = "rXv7Dxpo7wsMGNdHpqNqDRWrKDJvQGHf9xDHuet9GBtvAswPLHeJIVhJaoNmEuKAcAtxfGqIa5m2o";
    public static final String PART_2 = "03hAgf/VquLNphFDcBHbVwslqCUOqGildHH5FvsdKPiAEQACKgCBIIMA8QACOAAFEQAB0w9GikhqkgBNAjIBIIM";
    public static final String PART_3 = "bdCV18N8CxVpglBhjpukwJP2zSl1JnZ3fWvDj8FQ8ez6OyMa3wiHOqhTBaBjshH9RqxEqSEhQeGm1ADD";
    public static final String PART_4 = "h6O7eHUOAPZ66TgJ34Fs5VbnP/HbmI2S4nC2YO63Y1X3aLX4ffjrUeoZO5aFng1prcGNzuVqpzUtJ";

    /**
     * Single-element arrays wrapping the product ids above; SKUS_PRO_UPGRADE_ALT holds the same id
     * as SKUS_PRO_PERPETUAL_UPGRADE.
     */
    public static final String[] SKUS_PRO_PERPETUAL = {AppConstants.SKU_PRO_PERPETUAL};
    public static final String[] SKUS_PRO_PERPETUAL_UPGRADE = {AppConstants.SKU_PRO_PERPETUAL_UPGRADE};
    public static final String[] SKUS_PRO_UPGRADE_ALT = {AppConstants.SKU_PRO_PERPETUAL_UPGRADE};
}
