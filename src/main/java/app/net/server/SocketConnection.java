/*
 * Wraps an accepted TCP socket as a stream connection and keeps the socket so that closing the
 * connection ends it.
 */
package app.net.server;

import android.util.Log;

import app.connection.service.DeviceIdentity;
import app.connection.service.StreamConnection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class SocketConnection extends StreamConnection {
    private static final String TAG = "ConnNetwDev";

    private final Socket socket;

    public SocketConnection(DeviceIdentity identity, InputStream inputStream, OutputStream outputStream, Socket socket) {
        super(identity, inputStream, outputStream);
        this.socket = socket;
    }

    /**
     * Closing the socket also closes its input and output streams; a failure is only logged.
     */
    @Override
    public void close() {
        try {
            this.socket.close();
        }
        catch (IOException e) {
            Log.d(TAG, e.getMessage(), e);
        }
    }
}
