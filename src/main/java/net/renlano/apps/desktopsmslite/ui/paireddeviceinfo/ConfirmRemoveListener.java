/*
 * Handles the yes button of the remove-device confirmation: asks the bound service to remove the
 * device, then closes the dialog and the info screen.
 */
package net.renlano.apps.desktopsmslite.ui.paireddeviceinfo;

import android.content.DialogInterface;

import net.renlano.apps.desktopsmslite.DesktopSmsService;

class ConfirmRemoveListener implements DialogInterface.OnClickListener {
    final RemoveDeviceClickListener outer;

    ConfirmRemoveListener(RemoveDeviceClickListener outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // Without a bound service nothing is removed, yet the activity still finishes.
        if (outer.activity.bound) {
            DesktopSmsService service = outer.activity.service;
            if (service != null) {
                service.removeDevice(outer.device.getEntityId());
            }
        }

        // return to previous activity
        dialog.dismiss();
        outer.activity.finish();
    }
}
