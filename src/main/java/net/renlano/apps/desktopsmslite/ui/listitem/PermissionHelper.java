/*
 * Checks and requests the SMS, contacts and phone permissions the app needs, and shows the
 * matching dialogs. getMissingPermissions builds the list of permissions not yet granted;
 * requestMissingPermissions asks for them with REQUEST_CODE, and the caller's permission-result
 * callback can pass the results to allGranted. The two dialog methods report the outcome, the
 * warning optionally offering a button that opens the settings activity.
 */
package net.renlano.apps.desktopsmslite.ui.listitem;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import net.renlano.apps.desktopsmslite.R;
import net.renlano.apps.desktopsmslite.ui.settings.DesktopSmsSettingsActivity;

public class PermissionHelper {
    /**
     * Looks for missing application permissions. If any are found then it launches permission
     * request activity.
     * @param activity the caller activity
     * @return true if all permissions are granted. false if at least one permission is ungranted.
     */
    public static boolean requestMissingPermissions(Activity activity) {
        // Checks run against the application context, but the request needs the activity so the
        // system can deliver the result back to it. Example: with only SEND_SMS and READ_CONTACTS
        // denied, the list holds those two, both are requested and false is returned.
        List<String> requestPermissions = PermissionHelper.getMissingPermissions(activity.getApplicationContext());

        if (requestPermissions.size() > 0) {
            // there are ungranted permission. Request them.
            ActivityCompat.requestPermissions(activity, requestPermissions.toArray(new String[0]), REQUEST_CODE);
            return false;
        }
        return true;
    }

    /**
     * Checks seven permissions in fixed order and lists each one not granted; the list is built
     * fresh on every call, so it holds no duplicates.
     */
    private static List<String> getMissingPermissions(Context context) {
        // return empty list on devices below M (SDK-23)
        List<String> requestPermissions = new ArrayList<>();
        // Before Android M permissions are granted at install time, so nothing is reported
        // missing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return requestPermissions;

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED)
            requestPermissions.add(Manifest.permission.READ_SMS);
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED)
            requestPermissions.add(Manifest.permission.SEND_SMS);
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED)
            requestPermissions.add(Manifest.permission.RECEIVE_SMS);
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED)
            requestPermissions.add(Manifest.permission.READ_CONTACTS);
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED)
            requestPermissions.add(Manifest.permission.CALL_PHONE);
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED)
            requestPermissions.add(Manifest.permission.READ_CALL_LOG);
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
            requestPermissions.add(Manifest.permission.READ_PHONE_STATE);

        return requestPermissions;
    }

    public static boolean hasMissingPermissions(Context context) {
        return PermissionHelper.getMissingPermissions(context).size() > 0;
    }

    /**
     * Only grantResults is read; permissions is not examined. Example: {GRANTED, DENIED} returns
     * false, {GRANTED} returns true.
     */
    public static boolean allGranted(@NonNull String[] permissions, @NonNull int[] grantResults) {
        // An empty result array, as an interrupted or cancelled request delivers, counts as not
        // granted. Any single non-granted entry makes the result false.
        if (grantResults.length > 0) {
            for (int aResult: grantResults) {
                if (aResult != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * The positive button only closes the dialog. With allowLaunchSettings true a second button
     * opens DesktopSmsSettingsActivity from the given activity.
     */
    public static void showPermissionWarning(final Activity activity, boolean allowLaunchSettings) {
        AlertDialog.Builder alertBox = new AlertDialog.Builder(activity)
                .setTitle(activity.getApplication().getText(R.string.desktopsms_settings_permissions_not_granted_warn_title))
                .setMessage(activity.getApplication().getText(R.string.desktopsms_settings_permissions_not_granted_warn_text))
                .setPositiveButton(R.string.dismiss, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });

        if (allowLaunchSettings) {
            alertBox.setNegativeButton(activity.getApplication().getText(R.string.settings), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    Intent i = new Intent(activity, DesktopSmsSettingsActivity.class);
                    activity.startActivity(i);
                }
            });
        }

        alertBox.show();
    }

    /**
     * Shows the dialog immediately, so the context must be one that can host a dialog, such as an
     * activity.
     */
    public static void showPermissionsGrantedDialog(Context context) {
        new AlertDialog.Builder(context)
                .setTitle(context.getText(R.string.desktopsms_settings_permissions_ok_title))
                .setMessage(context.getText(R.string.desktopsms_settings_permissions_ok_text))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).show();
    }

    /**
     * Identifies this request in the activity's permission-result callback, where the received
     * request code is compared against it.
     */
    public static final int REQUEST_CODE = 200;
}
