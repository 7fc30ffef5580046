/*
 * Checked exception carrying a message and, optionally, the causing exception.
 */
package app.connection.service;

public class CommandException extends Exception {
    public CommandException(String message) {
        super(message);
    }

    public CommandException(String message, Exception e) {
        super(message, e);
    }
}
