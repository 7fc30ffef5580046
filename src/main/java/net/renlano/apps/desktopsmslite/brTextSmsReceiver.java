/*
 * Broadcast receiver that rebuilds an incoming text message from the PDUs in the intent. It joins
 * the bodies of the parts in order and takes the sender from the first part that is not a status
 * report. Any failure while reading the extras or parsing is logged, not rethrown.
 */
package net.renlano.apps.desktopsmslite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

public class brTextSmsReceiver extends BroadcastReceiver {
    private final static String TAG = "DeskSMS:smsrcvr";

    @Override
    public void onReceive(Context context, Intent intent) {

        final var bundle = intent.getExtras();
        if (bundle != null) {
            try {
                // A missing pdus extra leaves pdus null, so pdus.length throws and the catch below
                // logs it.
                final var pdus = (Object[]) bundle.get("pdus");
                final var messages = new android.telephony.SmsMessage[pdus.length];
                for (int i = 0; i < pdus.length; i++) {
                    messages[i] = android.telephony.SmsMessage.createFromPdu((byte[]) pdus[i]);
                }
                var fullMessage = new StringBuilder();
                var originatingAddress = "";
                int part = 1;

                for (var currentMessage : messages) {
                    // Status reports are skipped before part is incremented, so the first real
                    // text part is the one that sets the sender.
                    if (currentMessage.isStatusReportMessage()) {
                        continue;
                    }
                    final var msgPart = currentMessage.getDisplayMessageBody();
                    // Only the first counted part sets the sender; later parts contribute only
                    // their body text.
                    if (part == 1) {
                        originatingAddress = currentMessage.getOriginatingAddress();
                    }

                    fullMessage.append(msgPart);

                    part++;
                }
            } catch (Exception e) {
                // A failure in one PDU ends processing of the whole broadcast here, and nothing is
                // propagated to the system.
                Log.e(TAG, e.getMessage());
            }
        }
    }
}
