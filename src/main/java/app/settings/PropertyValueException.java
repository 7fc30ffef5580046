/*
 * Checked exception that the typed getters throw when stored text cannot be parsed as the
 * requested type.
 */
package app.settings;

public class PropertyValueException extends Exception {

    public PropertyValueException(String detailMessage) {
        super(detailMessage);
    }
    public PropertyValueException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
