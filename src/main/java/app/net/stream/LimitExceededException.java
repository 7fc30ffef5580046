/*
 * Thrown by CountingInputStream when a byte limit is passed.
 */
package app.net.stream;

import java.io.IOException;

public class LimitExceededException extends IOException {
    public LimitExceededException(String message) {
        super(message);
    }
}
