/*
 * Exposes an accepted RFCOMM socket's streams as a StreamConnection under the given identity.
 * close() closes the socket itself, and any IOException from that is logged rather than thrown, so
 * the caller sees no IOException.
 */
package app.comm.bluetooth;

import android.bluetooth.BluetoothSocket;
import android.util.Log;

import app.connection.service.DeviceIdentity;
import app.connection.service.StreamConnection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A stream connection over an accepted RFCOMM socket. It keeps the socket so close() can close it.
 */
public class BluetoothConnection extends StreamConnection {

    private final static String logTag = "ConnBlthDev";

    private final BluetoothSocket socket;

    public BluetoothConnection(DeviceIdentity identity, InputStream inputStream, OutputStream outputStream, BluetoothSocket socket) {
        super(identity, inputStream, outputStream);
        this.socket = socket;
    }

    @Override
    public void close() {
        Log.d(logTag, "Closing bluetooth socket connection.");
        try {
            socket.close();
        } catch (IOException ex) {
            Log.d(logTag, "ERROR: " + ex.getMessage(), ex);
        }
    }
}
