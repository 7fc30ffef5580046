// Part of the app's host here (Robolectric): its ordered broadcasts hand one pending result to
// every queued delivery of a receiver, so a receiver that gets two in a row fails the second. The
// app asks for no broadcast result, so these go out as plain broadcasts, in registration order.
package net.renlano.apps.desktopsmslite.host;

import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

@Implements(className = "android.app.ContextImpl")
public class OrderedBroadcasts extends ShadowContextImpl {
    @Implementation
    @Override
    protected void sendOrderedBroadcast(Intent intent, String receiverPermission) {
        sendBroadcast(intent, receiverPermission);
    }
}
