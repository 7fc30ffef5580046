/*
 * Pairs a payload with its encoded bytes and a ResultCallback for the outcome; all fields are
 * final.
 */
package app.connection.service;

public class OutgoingMessage {
    private final Object payload;
    private final ResultCallback callback;
    private final byte[] bytes;

    public OutgoingMessage(Object payload, byte[] bytes, ResultCallback callback) {
        this.payload = payload;
        // The array is stored as given, not copied, so later changes by the caller show through.
        this.bytes = bytes;
        this.callback = callback;
    }

    public Object getPayload() {
        return payload;
    }

    public ResultCallback getCallback() {
        return callback;
    }

    public byte[] getBytes() {
        return bytes;
    }
}
