/*
 * Answers discovery broadcasts on a UDP port: a DiscoveryLoop thread receives datagrams, checks
 * them against the discovery message format, and sends one reply per local address, each carrying
 * that address and the TCP listen port from NetworkPrefs. start launches the loop, stop closes the
 * shared socket to break its blocking receive, and setDiscoveryEnabled switches replies on or off
 * without stopping the loop. Recently seen request GUIDs are remembered so that a request
 * broadcast repeatedly is answered once.
 */
package app.net.server;

import android.content.Context;
import android.util.Log;

import app.data.DeviceSettings;
import net.renlano.apps.desktopsmslite.util.NetworkUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.UUID;

/**
 * Server UDP pro odpovedi na discovery zpravy v sitovem casti aplikace.
 */
public class UdpDiscoveryServer {
    //region private data

    private static final String TAG = "ICL:Wifi:NDUdp";

    /**
     * Read by the loop for each datagram; when false, datagrams are still received and dropped, so
     * the port stays bound.
     */
    private boolean discoveryEnabled;
    private Thread thread;

    private final int listenPort;
    private final int replyPort;
    private final Context context;
    /**
     * Only touched on the loop thread; holds at most 21 GUIDs because trimming to 20 happens
     * before the new one is added.
     */
    private final ArrayList<String> recentGuids = new ArrayList<>();
    /**
     * Created by the loop thread and closed either by stop from another thread or by the loop's
     * finally block.
     */
    private DatagramSocket socket;

    //endregion
    //region public methods

    public UdpDiscoveryServer(Context context, int listenPort, int replyPort) {
        this.context = context;
        this.listenPort = listenPort;
        this.replyPort = replyPort;
    }


    /**
     * Nastavi, zda je pripojovani aktivni.
     * @param discoveryEnabled Pokud ano, odpovida na discovery zpravy klientu.
     */
    public void setDiscoveryEnabled(boolean discoveryEnabled) {
        this.discoveryEnabled = discoveryEnabled;
    }
    /**
     * Spusti server.
     */
    public void start() {
        String info;
        // A live thread means the loop is already receiving, so no second loop competes for the
        // port.
        if (thread != null && thread.isAlive()) {
            info = "Server is already running.";
        } else {
            thread = new Thread(new DiscoveryLoop());
            thread.start();
            info = "Server started.";
        }
        Log.v(TAG, info);
    }
    /**
     * Zastavi server.
     */
    public void stop() {
        // The socket is closed before the thread is interrupted because a thread blocked in
        // receive does not react to interrupt; the close makes receive throw and ends the loop.
        if (socket != null) {
            try {
                Log.v(TAG, "Closing server socket.");
                socket.close();
                Log.v(TAG, "Server socket closed.");
                thread.interrupt();
                thread = null;
            } catch (Exception e) {
                Log.e(TAG, "ERROR: " + e.getMessage());
            }
        } else {
            Log.v(TAG, "Server socket is NULL.");
        }
        // Reached when the socket was never created, or when the first branch failed before
        // clearing the thread.
        if (thread != null) {
            Log.v(TAG, "Interrupting server thread.");
            Thread t = thread;
            thread = null;
            t.interrupt();
            Log.v(TAG, "Server thread interrupted.");
        }
    }

    //endregion

    /**
     * Smycka UDP serveru pro prijem UDP zprav.
     */
    private class DiscoveryLoop implements Runnable {
        @Override
        public void run() {
            try {
                try {
                    // A socket still open from an earlier loop is reused instead of binding the
                    // port a second time.
                    if (socket == null || socket.isClosed()) {
                        socket = new DatagramSocket(listenPort);
                        socket.setBroadcast(true);
                    }
                    // listen...
                    Log.d(TAG, "Listening on port: " + socket.getLocalPort());
                    Log.d(TAG, "Listening on address: " + socket.getInetAddress());
                    while (!Thread.currentThread().isInterrupted()) {
                        // receive errors end the loop
                        Log.v(TAG, "Ready to accept incoming broadcasts...");
                        // 512 bytes per datagram; receive cuts longer requests to this size.
                        byte[] receiveBuffer = new byte[512];
                        DatagramPacket packet = new DatagramPacket(receiveBuffer, receiveBuffer.length);
                        socket.receive(packet);
                        Log.d(TAG, "Incoming datagram packet received.");

                        // The loop keeps listening; the next datagram is checked against the flag
                        // again.
                        if (!discoveryEnabled) {
                            Log.d(TAG, "Discovery not enabled, exiting.");
                            continue;
                        }
                        try {
                            String senderAddress = packet.getAddress().getHostAddress();
                            // Decodes the whole buffer with the platform charset; trim strips the
                            // zero bytes left after a shorter message, e.g. a 30-byte ASCII
                            // request yields 30 characters rather than 512.
                            String senderMessage = new String(packet.getData()).trim();
                            Log.d(TAG, String.format("IP: %s, message: %s", senderAddress, senderMessage));

                            if (!senderMessage.startsWith("DSMS-DISCOVERY|")) {
                                continue;
                            }
                            // try to split the message
                            String[] info = senderMessage.split("\\|");
                            // Exactly four fields are required: prefix, version, GUID and one
                            // more. Example: DSMS-DISCOVERY|1|abc|x splits into four parts, while
                            // DSMS-DISCOVERY|1|abc| loses its trailing empty field in split, gives
                            // three parts and is ignored.
                            if (info.length != 4) {
                                continue;
                            }

                            // verify that discovery version matches
                            int discoveryVersion;
                            String guid;
                            try {
                                // A non-numeric version, e.g. DSMS-DISCOVERY|v1|abc|x, throws here
                                // and the request is skipped.
                                discoveryVersion = Integer.parseInt(info[1]);
                                guid = info[2];
                            }
                            catch (Exception e) {
                                Log.e(TAG, "Failed to parse discovery message: " + e.getMessage(), e);
                                continue;
                            }
                            if (discoveryVersion != 1) {
                                Log.d(TAG, String.format("Invalid discovery version: %s, needed: %s", discoveryVersion,
                                        1));
                                continue;
                            }
                            // A GUID still among the remembered ones gets no further reply, so a
                            // client repeating the same broadcast is answered once.
                            if (recentGuids.contains(guid)) {
                                Log.d(TAG, String.format("Discovery guid '%s' already processed, skipping...", guid));
                                continue;
                            }
                            while (recentGuids.size() > 20) recentGuids.remove(0);
                            recentGuids.add(guid);

                            // message received, send reply with address/port number...
                            try {
                                String deviceName = DeviceSettings.getDeviceName(context);
                                // A null address skips only this main reply; the interface scan
                                // below still runs.
                                String deviceAddress = NetworkUtils.getIpAddress(context);

                                if (deviceAddress != null) {
                                    sendReply(deviceName, guid, deviceAddress, packet);
                                }

                                // Adds one reply per IPv4 address on interfaces whose upper-cased
                                // name starts with RNDIS or has four characters starting with ETH,
                                // e.g. eth0 matches and eth10 does not; these replies put the
                                // interface name in brackets after the device name.
                                Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
                                while (interfaces.hasMoreElements()) {
                                    NetworkInterface networkInterface = interfaces.nextElement();
                                    String interfaceName = networkInterface.getName().toUpperCase();
                                    if (!interfaceName.startsWith("RNDIS") &&
                                            !(interfaceName.length() == 4 && interfaceName.startsWith("ETH"))) continue;
                                    Enumeration<InetAddress> addresses = networkInterface.getInetAddresses();
                                    while (addresses.hasMoreElements()) {
                                        InetAddress address = addresses.nextElement();
                                        if (address instanceof Inet4Address) {
                                            String ip4Address = address.getHostAddress();
                                            sendReply(String.format("%s [%s]", deviceName, interfaceName), guid, ip4Address, packet);
                                        }
                                    }
                                }
                            }
                            catch (Exception e) {
                                // A failure here stops the remaining replies for this request, but
                                // the GUID stays recorded, so a repeat of the request is not
                                // answered.
                                Log.e(TAG, String.format("Failed to send UDP discovery request reply: %s", e.getMessage()));
                            }
                            Log.d(TAG, String.format("Reply to discovery request with guid '%s'.", guid));
                        }
                        catch (Exception e) {
                            // Errors in handling one datagram are logged and the loop goes on;
                            // only errors from socket setup or receive leave the loop.
                            Log.e(TAG, "Datagram error: " + e.getMessage());
                            e.printStackTrace();
                        }
                    }
                }
                catch (Exception e) {
                    // Reached when receive throws, including after stop closes the socket.
                    Log.w(TAG, e.getMessage(), e);
                }
            }
            finally {
                // Closing here releases the port however the loop ends.
                if (socket != null) {
                    socket.close();
                }
            }
        }

        /**
         * After the header the reply carries the request GUID, a fresh 32-character hex id without
         * dashes, the address, the TCP port and the name. It goes to the requester's address but
         * on replyPort, not the port the request came from, from a short-lived unbound socket that
         * is closed even if send fails.
         */
        private void sendReply(String deviceName, String guid, String deviceAddress, DatagramPacket receivedPacket) throws IOException {
            int tcpListenPort = NetworkPrefs.getTcpListenPort(context);
            String dsmsDiscoveryMessage = String.format("DSMS-DISCOVERY-REPLY|1|%s|%s|%s|%s|%s",
                    guid,
                    UUID.randomUUID().toString().replaceAll("-", ""),
                    deviceAddress,
                    tcpListenPort,
                    deviceName);

            DatagramSocket replySocket = new DatagramSocket();

            byte[] buffer = dsmsDiscoveryMessage.getBytes(StandardCharsets.UTF_8);
            DatagramPacket replyPacket = new DatagramPacket(
                    buffer,
                    buffer.length,
                    receivedPacket.getAddress(),
                    replyPort);
            try {
                replySocket.send(replyPacket);
            } finally {
                replySocket.close();
            }
        }
    }
}
