/*
 * Starts the service under Robolectric and checks two things: that both desktop listening ports
 * accept a connection, and that a purchase whose signature isn't the store's leaves the licence at
 * the free level. Teardown stops the service and empties the owned-purchase list before the next
 * test.
 */
package net.renlano.apps.desktopsmslite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import java.util.Collections;
import java.util.List;
import net.renlano.apps.desktopsmslite.license.LicenseLevel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DesktopSmsServiceTest {
    private final AppHost host = new AppHost();

    @After
    public void tearDown() {
        host.stopService();
        // Owned purchases are set through a static call on BillingClient, not on the host, so they
        // must be reset here or they would carry into later tests.
        BillingClient.setOwnedPurchases(Collections.emptyList());
    }

    @Test
    public void onceBillingIsSetUpADesktopCanConnectOverTcpAndUsb() throws Exception {
        host.startService();

        assertTrue(AppHost.accepts(host.tcpPort));
        assertTrue(AppHost.accepts(host.usbPort));
    }

    @Test
    public void aPurchaseWithoutTheStoresSignatureUnlocksNothing() throws Exception {
        // The purchase JSON itself is well formed, so the free result shows that only the
        // signature argument decides the outcome.
        BillingClient.setOwnedPurchases(List.of(new Purchase(
                "{\"productId\":\"dsms.lite.pro.perpetual\",\"purchaseState\":1,\"purchaseToken\":\"t\",\"acknowledged\":true}",
                "Zm9yZ2Vk")));

        DesktopSmsService service = host.startService();

        assertEquals(LicenseLevel.FREE, service.getLicenseType());
    }
}
