/*
 * Accepts incoming Bluetooth RFCOMM connections on a background thread and hands each accepted
 * socket, wrapped as a BluetoothConnection tagged with the remote device address, to the inherited
 * enqueue. start() launches the listener and then registers a receiver for adapter state changes,
 * and destroy() stops the listener and then unregisters it. While registered, the receiver stops
 * the listener when the radio turns off and starts a new one when it turns back on. The listener
 * thread and stopListening share the serverSocket and listenerThread fields, and closing the
 * socket is what breaks a blocked accept().
 */
package app.comm.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import app.connection.service.ConnectionType;
import app.connection.service.DeviceConnection;
import app.connection.service.DeviceIdentity;
import app.connection.service.StreamConnection;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;

public class BluetoothCommunicationServer extends DeviceConnection {

    private final static String logTag = "ICL:BlthComSrv";

    /*** Incoming bluetooth server thread. */
    private Thread listenerThread;

    /**
     * Written by the listener thread each time it opens a listening socket and closed from
     * stopListening on another thread; it stays set after being closed.
     */
    private BluetoothServerSocket serverSocket;

    /**
     * Parsed with UUID.fromString into the RFCOMM service record UUID each time the listener opens
     * a socket.
     */
    private final String serviceClassId;

    public BluetoothCommunicationServer(Context context, LinkedBlockingQueue<StreamConnection> connectionQueue, String serviceClassId) {
        super(context, connectionQueue);
        this.serviceClassId = serviceClassId;
    }

    @Override
    public void start() {
        Log.d(logTag, "start.");
        startListening();
        registerStateReceiver();
    }

    @Override
    public void init() {
        Log.d(logTag, "init.");
    }

    @Override
    public void destroy() {
        Log.d(logTag, "destroy.");
        stopListening();
        unregisterStateReceiver();
    }

    @Override
    public String getName() {
        return "BluetoothCommunicationServer";
    }

    /**
     * Does nothing here; the listener accepts connections whatever this flag is.
     */
    @Override
    public void setPairingAvailable(boolean pairingAvailable) {
    }

    /**
     * Runs on the caller's thread, from start() or the state receiver. With no adapter, no thread
     * is started. A thread that is still alive is kept. A finished one, for example after the
     * radio was turned off, is replaced by a new thread.
     */
    private void startListening() {
        Log.v(logTag, "start listening. ThreadId: " + Thread.currentThread().getId());

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

        if (adapter == null) {
            Log.i(logTag, "No bluetooth adapter available, exiting!");
            return;
        }

        if (listenerThread != null) {
            Log.wtf(logTag, "Warning: bluetooth listener thread is not null.");
        }

        if (listenerThread != null && listenerThread.isAlive()) {
            Log.v(logTag, "Bluetooth listener thread is already running.");
            return;
        }

        listenerThread = new Thread(new BluetoothListenerRunnable());
        listenerThread.start();
        Log.v(logTag, "Bluetooth listener thread started.");
    }

    /**
     * The socket is closed before the interrupt because an interrupt alone does not wake a thread
     * blocked in accept(); the close makes accept() throw. Clearing listenerThread lets the next
     * startListening create a fresh thread. With nothing running, this only logs.
     */
    private void stopListening() {
        Log.v(logTag, "Stop listening.");

        try {
            if (serverSocket != null) {
                Log.v(logTag, "Closing bluetooth server socket.");
                serverSocket.close();
            }
        } catch (IOException e) {
            Log.d(logTag, e.getMessage(), e);
        }

        if (listenerThread == null) {
            Log.d(logTag, "Bluetooth listener thread is null.");
            return;
        }

        if (listenerThread.isAlive()) {
            Log.d(logTag, "Bluetooth listener thread is alive, interrupting...");
            listenerThread.interrupt();
        }

        listenerThread = null;
    }

    private class BluetoothListenerRunnable implements Runnable {

        @Override
        public void run() {
            try {
                Log.d(logTag, "BluetoothServerSocket starting. ThreadId: " + Thread.currentThread().getId());

                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

                if (bluetoothAdapter == null) {
                    Log.w(logTag, "No bluetooth adapter available, nothing to do at all.");
                    return;
                }

                // The outer loop reopens a listening socket after the inner loop ends or opening
                // fails. It stops once the thread is interrupted or the radio is disabled.
                while (!Thread.currentThread().isInterrupted()) {

                    if (!bluetoothAdapter.isEnabled()) {
                        Log.w(logTag, "Bluetooth radio is not enabled, nothing to do now.");
                        break;
                    }

                    Log.i(logTag, "Starting bluetooth listener.");
                    Log.d(logTag, "ServiceClassId: " + serviceClassId);
                    // A malformed serviceClassId throws IllegalArgumentException here, outside the
                    // inner try, so it reaches the outermost catch and ends the thread.
                    UUID uuid = UUID.fromString(serviceClassId);

                    try {
                        // Registers an SDP service record under the UUID so remote devices can
                        // find this service and connect to it.
                        serverSocket = bluetoothAdapter.listenUsingRfcommWithServiceRecord("DesktopSMS", uuid);

                        while (!Thread.currentThread().isInterrupted()) {

                            if (!bluetoothAdapter.isEnabled()) {
                                Log.w(logTag, "Bluetooth radio is not enabled, exiting.");
                                break;
                            }

                            try {
                                Log.v(logTag, "Listening for bluetooth connection.");
                                // Blocks until a device connects. Closing serverSocket from
                                // stopListening makes this throw IOException, which is logged
                                // before the loop checks the interrupt flag and radio state again.
                                BluetoothSocket socket = serverSocket.accept();
                                Log.i(logTag, "Incoming bluetooth connection, enqueuing.");

                                // The remote hardware address becomes the identity, and the socket
                                // is kept inside the connection so the connection can close it
                                // later.
                                enqueue(
                                        new BluetoothConnection(
                                                new DeviceIdentity(
                                                        socket.getRemoteDevice().getAddress(),
                                                        ConnectionType.Bluetooth),
                                                socket.getInputStream(),
                                                socket.getOutputStream(),
                                                socket));

                            } catch (IOException ex) {
                                Log.i(logTag, "IO error: " + ex.getMessage());
                                Log.d(logTag, ex.getMessage(), ex);
                            }
                        }

                        // Tells an interrupt apart from a loop that was left because the radio was
                        // disabled.
                        String msg = Thread.currentThread().isInterrupted() ?
                                "BluetoothListenerRunnable thread interrupted..." : "BluetoothListenerRunnable thread loop break.";
                        Log.d(logTag, msg);
                    } catch (Exception ex) {
                        Log.e("TAG", ex.getMessage(), ex);
                    }
                }
            }
            catch (Exception ex) {
                Log.e(logTag, ex.getMessage());
            }
            Log.d(logTag, "Bluetooth listener thread exiting.");
        }
    }

    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {

                // A missing extra yields ERROR, which matches no case and is ignored.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);

                // Only the settled states act, and the transitional states are just logged. A
                // STATE_ON that follows STATE_OFF therefore starts a new listener, because
                // STATE_OFF cleared the old thread.
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        Log.v(logTag, "BluetoothStateChangeReceiver: Bluetooth off");
                        stopListening();
                        break;

                    case BluetoothAdapter.STATE_ON:
                        Log.v(logTag, "BluetoothStateChangeReceiver: Bluetooth on");
                        startListening();
                        break;

                    case BluetoothAdapter.STATE_TURNING_OFF:
                        Log.v(logTag, "BluetoothStateChangeReceiver: Turning Bluetooth off...");
                        break;

                    case BluetoothAdapter.STATE_TURNING_ON:
                        Log.v(logTag, "BluetoothStateChangeReceiver: Turning Bluetooth on...");
                        break;
                }
            }
        }
    };

    private void registerStateReceiver() {
        Log.d(logTag, "Registering bluetooth state changes listener.");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);

        try {
            // Failures are logged, not thrown, so start() still completes.
            context.registerReceiver(stateReceiver, intentFilter);
        } catch (Exception e) {
            Log.w(logTag, e.getMessage());
        }
    }

    private void unregisterStateReceiver() {
        try {
            Log.d(logTag, "Unregistering bluetooth state changes listener.");
            // Throws if the receiver is not registered. The exception is caught so destroy() still
            // finishes.
            context.unregisterReceiver(stateReceiver);
        } catch (Exception e) {
            Log.w(logTag, e.getMessage());
        }
    }
}
