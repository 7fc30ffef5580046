/*
 * Checked exception for pairing failures, optionally wrapping a Throwable cause.
 */
package app.connection.service;

public class PairingException extends Exception {
    public PairingException(String message) {
        super(message);
    }

    public PairingException(String message, Throwable t) {
        super(message, t);
    }
}
