/*
 * IOException subtype for transfer failures, so handlers for IOException also catch it.
 */
package app.connection.service;

import java.io.IOException;

public class TransferException extends IOException {
    public TransferException(String message) {
        super(message);
    }
}
