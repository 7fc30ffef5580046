/*
 * Notified with a PairingRequest when a device asks to pair.
 */
package app.connection.service;

public interface PairingRequestCallback {
    void onPairingRequested(PairingRequest pairingRequest);
}
