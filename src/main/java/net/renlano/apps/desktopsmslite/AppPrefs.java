/*
 * Typed reads of internal app settings from one private SharedPreferences file named by the
 * package name. Each getter returns the stored value, or a fixed default when the key was never
 * written. Reads never write defaults back, and only the first-run flag has a setter here.
 */
package net.renlano.apps.desktopsmslite;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPrefs {

    public static int getCallLogUpdateListSize(Context ctx) {
        SharedPreferences prefs = getPrefs(ctx);
        // Defaults to 25 when unset; the other list-size getters default to 10 or 25 depending on
        // the key.
        return prefs.getInt("CallLogUpdateListSize", 25);
    }

    public static int getContactGroupSearchUpdateListSize(Context ctx) {
        SharedPreferences prefs = getPrefs(ctx);
        return prefs.getInt("ContactGroupSearchUpdateListSize", 10);
    }

    public static int getContactGroupSearchPageSize(Context ctx) {
        SharedPreferences prefs = getPrefs(ctx);
        return prefs.getInt("ContactGroupSearchPageSize", 25);
    }

    public static int getContactSearchUpdateListSize(Context ctx) {
        SharedPreferences prefs = getPrefs(ctx);
        return prefs.getInt("ContactSearchUpdateListSize", 10);
    }

    public static int getConversationListUpdateListSize(Context ctx) {
        SharedPreferences prefs = getPrefs(ctx);
        return prefs.getInt("ConversationListUpdateListSize", 25);
    }

    public static int getConversationUpdateListSize(Context ctx) {
        SharedPreferences prefs = getPrefs(ctx);
        return prefs.getInt("ConversationUpdateListSize", 25);
    }

    public static boolean isAppFirstRun(Context ctx) {
        SharedPreferences prefs = getPrefs(ctx);
        // Defaults to true, so a fresh install reports a first run until setAppFirstRun(ctx,
        // false) succeeds.
        return prefs.getBoolean("IsAppFirstRun", true);
    }

    private static SharedPreferences getPrefs(Context ctx) {
        return ctx.getSharedPreferences(AppConstants.PACKAGE_NAME, Context.MODE_PRIVATE);
    }

    public static boolean setAppFirstRun(Context ctx, boolean value) {
        // commit writes synchronously and returns whether the write succeeded, which the caller
        // receives.
        return getPrefs(ctx).edit().putBoolean("IsAppFirstRun", value).commit();
    }
}
