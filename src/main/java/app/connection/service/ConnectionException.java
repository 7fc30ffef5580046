/*
 * Checked exception for connection failures, optionally wrapping any Throwable cause.
 */
package app.connection.service;

public class ConnectionException extends Exception {
    public ConnectionException(String message) {
        super(message);
    }

    public ConnectionException(String message, Throwable t) {
        super(message, t);
    }
}
