/*
 * Receives the outgoing message together with whether its handling succeeded.
 */
package app.connection.service;

public interface ResultCallback {
    void onResult(OutgoingMessage message, Result result);
}
