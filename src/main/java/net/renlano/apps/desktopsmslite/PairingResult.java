package net.renlano.apps.desktopsmslite;

/**
 * The user's answer to a pair request. A request left unanswered until the timeout counts as
 * busy, so the desktop is told the phone could not answer rather than that it refused.
 */
public class PairingResult {
    private final boolean accepted;
    private final boolean timedOut;

    public PairingResult(boolean accepted, boolean timedOut) {
        this.accepted = accepted;
        this.timedOut = timedOut;
    }

    public boolean isAccepted() {
        return accepted;
    }

    public boolean isBusy() {
        return timedOut;
    }

    public boolean isTimedOut() {
        return timedOut;
    }
}
