/*
 * Handles the no button of the remove-device confirmation by closing the dialog only; the device
 * and screen stay as they are.
 */
package net.renlano.apps.desktopsmslite.ui.paireddeviceinfo;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
    final RemoveDeviceClickListener outer;

    DismissDialogListener(RemoveDeviceClickListener outer) {
        this.outer = outer;
    }

    public void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
    }
}
