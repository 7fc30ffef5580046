package net.renlano.apps.desktopsmslite.calllog;

/**
 * The call log could not be read.
 */
public class CallLogException extends Exception {
    public CallLogException(String message, Throwable cause) {
        super(message, cause);
    }
}
