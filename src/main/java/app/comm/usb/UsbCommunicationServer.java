/*
 * Accepts TCP connections on the loopback address, at the port stored in preferences, on a
 * background thread. It hands each accepted socket, wrapped as a SocketConnection with a Cable
 * identity, to the inherited enqueue. start() launches the listener, and destroy() closes the
 * server socket and interrupts the thread. Unlike the Bluetooth server it has no state receiver.
 * Any exception, including the one a closed socket raises in accept(), ends the listener thread
 * for good.
 */
package app.comm.usb;

import android.content.Context;
import android.util.Log;

import app.connection.service.ConnectionType;
import app.connection.service.DeviceConnection;
import app.connection.service.DeviceIdentity;
import app.connection.service.StreamConnection;
import app.net.server.SocketConnection;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;

public class UsbCommunicationServer extends DeviceConnection {

    private final static String logTag = "ICL:UsbComSrv";

    private Thread listenerThread;

    private ServerSocket serverSocket;

    public UsbCommunicationServer(Context context, LinkedBlockingQueue<StreamConnection> connectionQueue) {
        super(context, connectionQueue);
    }

    @Override
    public void destroy() {
        Log.d(logTag, "destroy.");
        stopListening();
    }

    @Override
    public void init() {
        Log.d(logTag, "init.");
    }

    @Override
    public void start() {
        Log.d(logTag, "start.");
        startListening();
    }

    private void closeServerSocket() {
        if (serverSocket != null && !serverSocket.isClosed()) {
            try {
                serverSocket.close();
            } catch (IOException e) {
                Log.e(logTag, e.getMessage(), e);
            }
        }
    }

    /**
     * Replaces serverSocket with a backlog of 50. A port that is already in use or out of range
     * makes the constructor throw, and the listener's catch logs it before the thread ends.
     */
    private void openServerSocket(int port) throws IOException {
        // Cable connections arrive through the USB port forward on the loopback address only.
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    @Override
    public String getName() {
        return "UsbCommunicationServer";
    }

    @Override
    public void setPairingAvailable(boolean pairingAvailable) {
    }

    private void startListening() {
        Log.v(logTag, "start listening. ThreadId: " + Thread.currentThread().getId());

        if (listenerThread != null) {
            Log.wtf(logTag, "Warning: USB listener thread is not null.");
        }

        if (listenerThread != null && listenerThread.isAlive()) {
            Log.v(logTag, "Usb listener thread is already running.");
            return;
        }

        // The port is read only once, here, so a changed preference takes effect only when a new
        // listener thread is created.
        listenerThread = new Thread(new UsbListenerRunnable(UsbPreferences.getListenPort(context)));
        listenerThread.start();
        Log.v(logTag, "Usb listener thread started.");
    }

    private void stopListening() {
        Log.v(logTag, "Stop listening.");

        try {
            if (serverSocket != null) {
                Log.v(logTag, "Closing USB server socket.");
                serverSocket.close();
            }
        } catch (IOException e) {
            Log.d(logTag, e.getMessage(), e);
        }

        if (listenerThread == null) {
            Log.d(logTag, "USB listener thread is null.");
            return;
        }

        if (listenerThread.isAlive()) {
            Log.d(logTag, "USB listener thread is alive, interrupting...");
            listenerThread.interrupt();
        }

        listenerThread = null;
    }


    private class UsbListenerRunnable implements Runnable {

        private int port;

        public UsbListenerRunnable(int port) {
            this.port = port;
        }

        @Override
        public void run() {
            try {
                // Closes any socket that an earlier thread left open before binding again, so that
                // socket cannot block rebinding the same port.
                closeServerSocket();
                openServerSocket(port);

                while (!Thread.currentThread().isInterrupted()) {
                    Log.v(logTag, "Listening for TCP connection...");
                    Socket socket = serverSocket.accept();
                    Log.i(logTag, "Incoming TCP connection, enqueuing.");
                    // The identity is InetAddress.toString() of the peer, in host/address form,
                    // and with the loopback bind it is a loopback address.
                    enqueue(
                            new SocketConnection(
                                    new DeviceIdentity(
                                            socket.getInetAddress().toString(),
                                            ConnectionType.Cable),
                                    socket.getInputStream(),
                                    socket.getOutputStream(),
                                    socket));
                }
            } catch (Exception ex) {
                // One catch wraps the whole loop, so a single failed accept or stream call stops
                // listening until start() runs again.
                Log.e(logTag, ex.getMessage());
            }
        }
    }
}
