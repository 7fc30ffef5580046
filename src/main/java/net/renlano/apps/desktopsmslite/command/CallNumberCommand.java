/*
 * Starts a phone call on the device to a number received from the remote side. readFrom takes
 * PhoneNumber from the property group; execute checks the CALL_PHONE permission, normalizes the
 * number when needed, launches an ACTION_CALL intent and returns an OK HelloSimpleResult for this
 * command's guid. Permission and validation failures are thrown as CommandException instead of
 * being returned as a result.
 */
package net.renlano.apps.desktopsmslite.command;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import app.connection.service.CommandException;
import app.connection.service.CommandExecutionContext;
import app.settings.PropertyGroup;
import app.settings.PropertyValueException;
import icl.ExecutionMode;
import icl.IclCommand;
import icl.IclCommandResult;
import icl.hello.HelloSimpleResult;

public class CallNumberCommand extends IclCommand {
    private static final String TAG = "CallNumberCommand";
    public static final String COMMAND_NAME = "call-number.dsms.cmd.icl";
    private static final int MAJOR_VERSION = 1;
    private static final int MINOR_VERSION = 1;

    /**
     * Set by readFrom, then replaced inside execute by the stripped form when only that form
     * passes validation.
     */
    private String phoneNumber;

    @Override
    public String getKey() {
        return COMMAND_NAME;
    }

    @Override
    public PropertyGroup createGroup() throws PropertyValueException {
        final PropertyGroup group = super.createGroup();
        group.putString("PhoneNumber", phoneNumber);
        return group;
    }

    @Override
    public int getMajorVersion() {
        return MAJOR_VERSION;
    }

    @Override
    public int getMinorVersion() {
        return MINOR_VERSION;
    }

    @Override
    public void readFrom(PropertyGroup group) throws PropertyValueException {
        super.readFrom(group);
        phoneNumber = group.getString("PhoneNumber");
    }

    @Override
    public IclCommandResult execute(CommandExecutionContext executionContext) throws CommandException {
        Log.i(TAG, String.format("Call number request. Number: %s", phoneNumber));
        int permissionCheck = ContextCompat.checkSelfPermission(executionContext.getContext(), Manifest.permission.CALL_PHONE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            Log.e(TAG, "Permission CALL_PHONE not granted.");
            throw new CommandException("Permission CALL_PHONE not granted.");
        }

        // When the text fails the global number check, spaces, dashes and parentheses are removed
        // and the check is retried once. Example of the stripping: "+1 (555) 010-0199" becomes
        // "+15550100199".
        if (!PhoneNumberUtils.isGlobalPhoneNumber(phoneNumber)) {
            Log.w(TAG, String.format("Phone number '%s' is not valid global phone number, will try to format it.", phoneNumber));
            String formattedNumber = phoneNumber
                .replace(" ", "")
                .replace("-", "")
                .replace("(", "")
                .replace(")", "");

            Log.d(TAG, String.format("Formatted phone number: %s", formattedNumber));
            if (!PhoneNumberUtils.isGlobalPhoneNumber(formattedNumber)) {
                String m = String.format("Phone number '%s' is not valid global phone number.", phoneNumber);
                Log.w(TAG, m);
                // A number that still fails after stripping is rejected before any intent is
                // built, and the message quotes the original text.
                throw new CommandException(m);
            }

            phoneNumber = formattedNumber;
        }

        Intent callIntent = new Intent(Intent.ACTION_CALL);
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK, and this flag covers whatever context getContext returns.
        callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        callIntent.setData(Uri.parse("tel:" + phoneNumber));
        Log.i(TAG, "Dialing: " + phoneNumber);
        executionContext.getContext().startActivity(callIntent);
        // The OK status only reports that the call intent was started, not that a call connected.
        return new HelloSimpleResult(getGuid(), IclCommandResult.STATUS_OK);
    }

    @Override
    public ExecutionMode getExecutionMode() {
        return ExecutionMode.ParallelExecution;
    }

    @Override
    public boolean isSingleInstance() {
        return true;
    }
}
