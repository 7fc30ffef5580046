/*
 * Checked exception that keeps a reference to the Serializer involved, so a handler can call
 * getSerializer to see which object failed; the constructors add an optional message and cause.
 */
package app.settings;

public class SerializationException extends Exception {

    protected final Serializer serializer;

    public SerializationException(Serializer serializer) {
        this.serializer = serializer;
    }

    public SerializationException(Serializer serializer, String detailMessage) {
        super(detailMessage);
        this.serializer = serializer;
    }

    public SerializationException(Serializer serializer, String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
        this.serializer = serializer;
    }

    public Serializer getSerializer() {
        return serializer;
    }
}
