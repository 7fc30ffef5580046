/*
 * Checked exception whose details string is kept only in its own field, so getMessage returns
 * null.
 */
package app.settings;

public class PropertyLoadException extends Exception {

    private final String details;

    public PropertyLoadException(String details) {
        this.details = details;
    }

    public String getDetails() {
        return details;
    }
}
