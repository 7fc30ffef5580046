package icl.hello;

import app.settings.SerializationException;

/**
 * Refuses a HelloCommand with a status code, which goes back to the device in a HelloCommandResult.
 */
public class HelloCommandException extends SerializationException {

    private final int statusCode;

    public HelloCommandException(HelloCommand command, int statusCode) {
        super(command);
        this.statusCode = statusCode;
    }

    public HelloCommandException(HelloCommand command, int statusCode, String message) {
        super(command, message);
        this.statusCode = statusCode;
    }

    /**
     * The cast holds because both constructors accept only a HelloCommand.
     */
    public HelloCommand getCommand() {
        return (HelloCommand) getSerializer();
    }

    public int getStatusCode() {
        return statusCode;
    }
}
