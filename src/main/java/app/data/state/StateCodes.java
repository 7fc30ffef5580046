/*
 * Integer link state values; unsent is 0, the same as RegisteredDeviceOutputCommand.STATE_PENDING.
 */
package app.data.state;

public class StateCodes {
    public static final int STATE_UNSENT = 0;
    public static final int STATE_SENT = 1;
}
