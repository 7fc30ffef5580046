/*
 * Receives broadcasts and does nothing with them, because the onReceive handler has an empty body.
 */
package net.renlano.apps.desktopsmslite.smsmms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SmsDeliveredReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
