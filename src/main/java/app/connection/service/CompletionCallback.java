/*
 * Single-method callback that signals that an operation has finished.
 */
package app.connection.service;

public interface CompletionCallback {
    void onComplete();
}
