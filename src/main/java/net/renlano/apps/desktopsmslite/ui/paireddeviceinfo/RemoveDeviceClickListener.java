/*
 * Opens a yes/no confirmation when the remove row is clicked. Yes goes to ConfirmRemoveListener
 * and no to DismissDialogListener, and each gets this listener so it can reach the activity and
 * device through the package-visible fields.
 */
package net.renlano.apps.desktopsmslite.ui.paireddeviceinfo;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.model.RegisteredDevice;

import net.renlano.apps.desktopsmslite.R;

class RemoveDeviceClickListener implements View.OnClickListener {
    final PairedDeviceInfoActivity activity;
    final RegisteredDevice device;

    RemoveDeviceClickListener(PairedDeviceInfoActivity activity, RegisteredDevice device) {
        this.activity = activity;
        this.device = device;
    }

    @Override
    public void onClick(View view) {
        // Every click builds and shows a new dialog.
        new AlertDialog.Builder(activity)
                .setTitle(activity.getText(R.string.paired_device_info_activity_text_remove_device_confirm_title))
                .setMessage(activity.getText(R.string.paired_device_info_activity_text_remove_device_confirm_text))
                .setPositiveButton(android.R.string.yes, new ConfirmRemoveListener(this))
                .setNegativeButton(android.R.string.no, new DismissDialogListener(this))
                .show();
    }
}
