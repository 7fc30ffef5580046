/*
 * Asks the user to confirm a pairing request, showing the device as "name (connection type)" and
 * reporting the choice to a PairRequestListener. Call setDeviceName, setConnectionTypeName and
 * setListener before the dialog is shown, because onCreateDialog reads those fields once. Each
 * button reports its own result. onDismiss reports onCancel for any other way of closing, and
 * resultSent stops a button press from also producing that second callback.
 */
package net.renlano.apps.desktopsmslite.ui.mainactivity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import net.renlano.apps.desktopsmslite.R;

public class PairRequestDialog extends DialogFragment {
    public interface PairRequestListener {
        void onConfirm();
        void onCancel();
    }

    private String deviceName;
    private String connectionTypeName;
    private PairRequestListener listener;
    /**
     * Becomes true once a button has called the listener, so the dismissal that follows the button
     * press reports nothing more.
     */
    private boolean resultSent = false;

    public void setConnectionTypeName(String connectionTypeName) {
        this.connectionTypeName = connectionTypeName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setListener(PairRequestListener listener) {
        this.listener = listener;
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The back key or a touch outside the dialog reaches here with resultSent still false, so
        // it counts as a cancel.
        if (listener != null && !resultSent)
            listener.onCancel();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());

        // Get the layout inflater
        LayoutInflater inflater = this.getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.pair_request_dialog, null);
        builder.setView(view);

        // A null deviceName or connectionTypeName is formatted as the text "null".
        TextView deviceDescription = view.findViewById(R.id.pair_request_dialog_device_name);
        // Same "name (connection type)" format as the paired-device list row.
        deviceDescription.setText(String.format("%s (%s)", deviceName, connectionTypeName));

        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                if (listener != null) {
                    listener.onConfirm();
                    // Set after the callback, and only when a listener exists.
                    resultSent = true;
                }
            }
        }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (listener != null) {
                    listener.onCancel();
                    resultSent = true;
                }
            }
        });
        return builder.create();
    }

}
