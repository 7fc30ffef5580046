/*
 * Connection lifecycle states, each with an integer code: zero or above while progressing,
 * negative once ended or failed.
 */
package app.connection.service;

public enum ConnectionState {
    Connecting(0),
    ConnectionEstablished(1),
    Connected(2),

    Disconnecting(-2),
    Disconnected(-1),
    FailedToConnect(-3),
    ConnectionInterrupted(-4);

    private int code;

    ConnectionState(int code){
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
