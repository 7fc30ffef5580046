/*
 * Runs the network side of device connections: a TCP accept loop that wraps each incoming socket
 * as a SocketConnection and enqueues it, a UdpDiscoveryServer that answers discovery broadcasts,
 * and a receiver that relays system wifi broadcasts as this app's own wifi-state broadcast. start
 * registers the receiver and then startListening builds both listeners on ports read from
 * NetworkPrefs at that moment. destroy stops the listeners before it unregisters the receiver. The
 * TCP loop runs on its own thread and shares serverSocket with stopListening, which closes it to
 * unblock accept. The pairing flag is kept in discoveryEnabled so that a value set before start
 * reaches the UDP server created later.
 */
package app.net.server;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import app.connection.service.ConnectionType;
import app.connection.service.DeviceConnection;
import app.connection.service.DeviceIdentity;
import app.connection.service.StreamConnection;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * start registers the wifi receiver and starts the TCP and UDP listeners, and destroy undoes both;
 * init does nothing.
 */
public class NetworkCommunicationServer extends DeviceConnection {
    //region private fields

    private boolean discoveryEnabled;
    /**
     * Each startListening that starts a TCP thread stops any previous instance and creates a new
     * one, because stop drops the instance's thread rather than pausing it.
     */
    private UdpDiscoveryServer udpServer;
    /**
     * Runs TcpListenerTask; kept so startListening can refuse a second listener and stopListening
     * can interrupt it.
     */
    private Thread tcpThread;
    /**
     * Written by the listener thread in openServerSocket and closed from the caller's thread in
     * stopListening; that close is what makes a blocked accept throw and end the loop.
     */
    private ServerSocket serverSocket;

    private static final String TAG = "ICL:NetComSrv";

    /**
     * A network-state change in any of the listed states yields one COM_WIFI_STATE_CHANGED
     * broadcast carrying isConnected, plus the network's extra info under SSID only when
     * CONNECTED. A wifi-state change yields one broadcast without extras, only for DISABLED and
     * ENABLED; the other wifi states are only logged.
     */
    private final BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "Wifi state change: " + action);
            if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                Log.d(TAG, "NETWORK_STATE_CHANGED_ACTION: " + networkInfo+"");
                Intent communicationIntent;
                switch (networkInfo.getState()) {
                    case CONNECTED:
                        communicationIntent = new Intent();
                        communicationIntent.setAction("net.renlano.libs.intercomlib.COM_WIFI_STATE_CHANGED");
                        communicationIntent.putExtra("isConnected", networkInfo.isConnected());
                        communicationIntent.putExtra("SSID", networkInfo.getExtraInfo());
                        context.sendBroadcast(communicationIntent);
                        break;
                    case DISCONNECTED:
                    case SUSPENDED:
                    case CONNECTING:
                    case DISCONNECTING:
                    case UNKNOWN:
                        communicationIntent = new Intent();
                        communicationIntent.setAction("net.renlano.libs.intercomlib.COM_WIFI_STATE_CHANGED");
                        communicationIntent.putExtra("isConnected", networkInfo.isConnected());
                        context.sendBroadcast(communicationIntent);
                        break;
                }
            }
            if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                // WIFI_STATE_UNKNOWN is the fallback when the extra is missing, and that case is
                // only logged.
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
                switch (wifiState) {
                    case WifiManager.WIFI_STATE_DISABLING:
                        Log.d(TAG, "EXTRA_WIFI_STATE: WIFI_STATE_DISABLING/" + wifiState);
                        break;
                    case WifiManager.WIFI_STATE_DISABLED:
                        // no wifi interface -> connection lost
                        Log.d(TAG, "EXTRA_WIFI_STATE: WIFI_STATE_DISABLED/" + wifiState);
                        Intent communicationIntent = new Intent();
                        communicationIntent.setAction("net.renlano.libs.intercomlib.COM_WIFI_STATE_CHANGED");
                        context.sendBroadcast(communicationIntent);
                        break;
                    case WifiManager.WIFI_STATE_ENABLING:
                        Log.d(TAG, "EXTRA_WIFI_STATE: WIFI_STATE_ENABLING/" + wifiState);
                        break;
                    case WifiManager.WIFI_STATE_ENABLED:
                        Log.d(TAG, "EXTRA_WIFI_STATE: WIFI_STATE_ENABLED/" + wifiState);
                        communicationIntent = new Intent();
                        communicationIntent.setAction("net.renlano.libs.intercomlib.COM_WIFI_STATE_CHANGED");
                        context.sendBroadcast(communicationIntent);
                        break;
                    case WifiManager.WIFI_STATE_UNKNOWN:
                        Log.d(TAG, "EXTRA_WIFI_STATE: WIFI_STATE_UNKNOWN/" + wifiState);
                        break;
                }
            }
        }
    };

    //endregion

    public NetworkCommunicationServer(Context context, LinkedBlockingQueue<StreamConnection> queue) {
        super(context, queue);
    }

    /**
     * Tolerates a socket that was never opened or is already closed; a close failure is only
     * logged so teardown goes on.
     */
    private void closeServerSocket() {
        try {
            if (serverSocket != null && !serverSocket.isClosed()) {
                serverSocket.close();
            }
        }
        catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Binds on all local addresses; a port already in use makes this throw, which ends
     * TcpListenerTask.run through its catch.
     */
    private void openServerSocket(int port) throws IOException {
        serverSocket = new ServerSocket(port);
    }

    /**
     * A registration failure is only logged, so start still goes on to startListening without wifi
     * relays.
     */
    private void registerWifiReceiver() {
        Log.d(TAG, "Registering wifi state changes listener.");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        try {
            context.registerReceiver(wifiStateReceiver, intentFilter);
        }
        catch (Exception e) {
            Log.w(TAG, e.getMessage());
        }
    }

    /**
     * Starts both listeners only when no live TCP thread exists; when one is running, the UDP
     * server is left as it is too. Example: calling start twice keeps the first TCP thread and the
     * first UdpDiscoveryServer.
     */
    private void startListening() {
        Log.d(TAG, "start listening.");

        String msg;

        // create and start TCP listening server
        if (tcpThread != null) {
            // A non-null thread here means startListening ran since the last stopListening, which
            // is the only place the field is cleared, whether or not the thread is still alive.
            Log.wtf(TAG, "Warning: network TCP listener thread is not null.");
        }
        if (tcpThread != null && tcpThread.isAlive()) {
            msg = "Network TCP listener thread is already running.";
        }
        else {
        	// The port is read from settings on each start, so a changed port takes effect at the
        	// next start.
        	tcpThread = new Thread(new TcpListenerTask(NetworkPrefs.getTcpListenPort(context)));
        	tcpThread.start();
        	Log.d(TAG, "Network listener thread started.");

            Log.v(TAG, "Starting UDP discovery listener.");
        	// The old discovery server is stopped first so its socket is closed before the new
        	// server's thread binds the same listen port.
        	if (udpServer != null) {
        	    Log.d(TAG, "UDP discovery listener server is not NULL, will try to stop listening and release the server.");
        	    udpServer.stop();
        	    udpServer = null;
            }
        	int discoveryListenPort = NetworkPrefs.getDiscoveryListenPort(context);
        	int discoveryReplyPort = NetworkPrefs.getDiscoveryReplyPort(context);
            udpServer = new UdpDiscoveryServer(context, discoveryListenPort, discoveryReplyPort);
            // Carries over the flag from setPairingAvailable, which may have been called before
            // this server existed.
            udpServer.setDiscoveryEnabled(discoveryEnabled);
            udpServer.start();
            msg = "UDP discovery listener started, listening on port: " + discoveryListenPort;
            }

        Log.d(TAG, msg);
    }

    /**
     * UDP side first, then TCP: closing serverSocket makes a blocked accept throw, since interrupt
     * alone does not unblock it, and the thread then leaves its loop through the catch.
     */
    private void stopListening() {
        Log.v(TAG, "Stop listening.");
        String msg = "Tcp listener thread not running or is already interrupted.";
        Log.d(TAG, "Stop UDP discovery listener.");
        if (udpServer != null) {
            udpServer.stop();
            udpServer = null;
            Log.d(TAG, "UDP discovery listener stopped.");
        }
        Log.v(TAG, "Stop TCP listener.");
        closeServerSocket();
        if (tcpThread != null) {
            tcpThread.interrupt();
            tcpThread = null;
            msg = "Tcp listener thread interrupted.";
        }
        Log.d(TAG, msg);
    }

    private void unregisterWifiReceiver() {
        if (wifiStateReceiver != null) {
            try {
                Log.d(TAG, "Unregistering wifi state changes listener.");
                // unregisterReceiver throws for a receiver that is not registered, e.g. when
                // registration failed or destroy runs twice; that is only logged.
                context.unregisterReceiver(wifiStateReceiver);
            }
            catch (Exception e) {
                Log.w(TAG, e.getMessage());
            }
        }
    }

    @Override
    public void destroy() {
        Log.d(TAG, "destroy.");
        // Each step logs its errors rather than throwing, so the receiver is unregistered even
        // when stopping the listeners fails.
        stopListening();
        unregisterWifiReceiver();
    }

    @Override
    public String getName() {
        return "NetworkCommunicationServer";
    }

    @Override
    public void start() {
        Log.d(TAG, "start.");
        // The receiver is registered before the listeners start, so wifi changes during startup
        // are relayed too.
        registerWifiReceiver();
        startListening();
    }

    @Override
    public void init() {
    }

    @Override
    public void setPairingAvailable(boolean isAvailable) {
        // Stored as well as forwarded, so a later startListening passes the same value to the
        // UdpDiscoveryServer it creates.
        discoveryEnabled = isAvailable;
        if (udpServer != null) {
            udpServer.setDiscoveryEnabled(isAvailable);
        }
    }

    /**
     * Accept loop run on tcpThread; it opens serverSocket itself, so each start binds a fresh
     * socket on the port it was given.
     */
    private class TcpListenerTask implements Runnable {
        private int port;

        public TcpListenerTask(int port) {
            this.port = port;
        }

        @Override
        public void run() {
            try {
                // Closes any socket left from an earlier run, which would otherwise still hold the
                // port when binding.
                closeServerSocket();
                openServerSocket(port);
                // The interrupt check only ends the loop between connections; a blocked accept
                // ends by throwing when stopListening closes the socket.
                while (!Thread.currentThread().isInterrupted()) {
                    Log.v(TAG, "Listening for TCP connection...");
                    Socket socket = serverSocket.accept();
                    Log.i(TAG, "Incoming TCP connection, enqueuing.");
                    // The identity uses InetAddress.toString, which has the form host name, slash,
                    // literal address, with an empty host part when no name was looked up.
                    SocketConnection socketCommunicator =
                            new SocketConnection(
                                    new DeviceIdentity(socket.getInetAddress().toString(), ConnectionType.Network),
                                    socket.getInputStream(),
                                    socket.getOutputStream(),
                                    socket);
                    // From here the SocketConnection owns the socket and closes it in close().
                    enqueue(socketCommunicator);
                }
            }
            catch (Exception e) {
               // Any failure, including the SocketException caused by stopListening closing the
               // socket, ends the thread after logging; no retry is made.
               Log.e(TAG, e.getMessage());
            }
        }
    }

}
