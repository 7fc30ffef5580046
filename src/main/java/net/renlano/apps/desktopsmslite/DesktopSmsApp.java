/*
 * Application class that keeps two process-wide flags: whether the UI is in the foreground and
 * whether the service has marked itself running. It starts the SMS service only when the system
 * does not already list that service as started. The flags change only through the enter/exit and
 * mark methods, which callers must invoke at the matching lifecycle points. The running flag and
 * the ActivityManager check are independent and can disagree.
 */
package net.renlano.apps.desktopsmslite;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public final class DesktopSmsApp extends Application {

    private static boolean foreground = false;
    /**
     * Both flags are static, so they reset to false when the process is recreated.
     */
    private static boolean serviceRunning = false;
    private static final String TAG = "DeskSMS:app";

    public static void exitForeground() {
        foreground = false;
    }

    public static void enterForeground() {
        foreground = true;
    }

    public static boolean isServiceRunning() {
        return serviceRunning;
    }

    public static void startServiceIfNeeded(Context context) {
        Log.v(TAG, "initAppService.");
        // Checks the system's service list rather than serviceRunning, so a service that has
        // started but not yet marked itself running still counts.
        if (isServiceActiveFor(context, DesktopSmsService.class)) {
            Log.v(TAG,"DesktopSmsService is already running.");
        } else {
            Log.d(TAG, "Starting up DesktopSmsService.");
            var startServiceIntent = new Intent(context, DesktopSmsService.class);
            // Calling startService on an already started service would deliver another start
            // command to it; the check above avoids that.
            context.startService(startServiceIntent);
        }
    }

    public static boolean isForeground() {
        return foreground;
    }

    private static boolean isServiceActiveFor(Context context, Class<?> serviceClazz) {
        var am = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        // On Android 8.0 and later this lists only the caller's own services, which is enough to
        // find DesktopSmsService.
        var serviceInfos = am.getRunningServices(Integer.MAX_VALUE);

        for (var r : serviceInfos) {
            // Requires both a class-name match and started == true, so a service that is only
            // bound is not treated as active.
            if (serviceClazz.getName().equals(r.service.getClassName()) && r.started)
                return true;
        }

        return false;
    }

    public static boolean isDesktopSmsServiceActive(Context context) {
        return isServiceActiveFor(context, DesktopSmsService.class);
    }

    public static void markServiceStopped() {
        serviceRunning = false;
    }

    public static void markServiceRunning() {
        serviceRunning = true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
