/*
 * Shared base log tag; classes such as DesktopSmsApp define their own prefixed tags.
 */
package net.renlano.apps.desktopsmslite;

public class LogTag {
    public static final String TAG = "DeskSMS";
}
