package icl.hello;

import app.settings.SerializationException;

/**
 * Despite its name, this is an exception type carrying a HelloCommand and an index.
 */
public class HelloCommandContext extends SerializationException {

    private final int index;

    public HelloCommandContext(HelloCommand command, int index) {
        super(command);
        this.index = index;
    }

    public HelloCommandContext(HelloCommand command, int index, String message) {
        super(command, message);
        this.index = index;
    }

    /**
     * The cast holds because both constructors accept only a HelloCommand.
     */
    public HelloCommand getCommand() {
        return (HelloCommand) getSerializer();
    }

    public int getIndex() {
        return index;
    }
}
