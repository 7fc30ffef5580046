/*
 * Carries the device that asked to pair; the result starts as null and is filled in later through
 * setPairingResult, so readers must allow for null.
 */
package app.connection.service;

import net.renlano.apps.desktopsmslite.PairingResult;

public class PairingRequest {

    private final DeviceIdentity device;
    private PairingResult pairingResult;

    public PairingRequest(DeviceIdentity device) {
        this.device = device;
    }

    public PairingResult getPairingResult() {
        return pairingResult;
    }

    public DeviceIdentity getDevice() {
        return device;
    }

    public void setPairingResult(PairingResult pairingResult) {
        this.pairingResult = pairingResult;
    }
}
