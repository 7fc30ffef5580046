// Stand-in for the desktop program, the phone's peer, which can't be had here. It speaks the
// app's protocol through the project's own classes: the header line and data blocks of
// StreamConnection, XmlObjectSerializer, and the icl commands and data objects.
package desktop;

import app.icl.creator.ObjectCreatorRegistry;
import app.icl.data.KeyValue;
import app.icl.data.param.KeyValueParam;
import app.icl.serial.xml.XmlObjectSerializer;
import app.net.stream.StreamConnection;
import app.settings.NamedProperty;
import app.settings.PropertyGroup;
import app.settings.PropertyList;
import app.settings.Serializer;
import app.settings.SerializerProperty;
import app.settings.TypedProperty;
import d.a.a.intercom.IntercomConstants;
import icl.IclCommandResult;
import icl.hello.HelloCommand;
import icl.hello.HelloCommandResult;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/**
 * One desktop: a GUID and a name, connected to the phone over a pair of streams.
 * <pre>
 * discover [discoveryPort replyPort]
 * pair|connect host port [request-key Name=Value...]
 * </pre>
 * The desktop's GUID and name come from -Ddesktop.guid and -Ddesktop.name, or are fixed.
 */
public class Desktop implements Closeable {
    public static final String CLIENT_NAME = "DesktopSMS";

    public final String guid;
    public final String name;
    private final XmlObjectSerializer serializer;
    private final StreamConnection connection;
    private final Closeable transport;

    public Desktop(String guid, String name, InputStream input, OutputStream output, Closeable transport) {
        this.guid = guid;
        this.name = name;
        this.transport = transport;
        ObjectCreatorRegistry registry = new ObjectCreatorRegistry();
        for (String signature : new String[] {"IclCommand", "IclCommandResult", "IclData"}) {
            registry.register(signature, key -> new Received(signature, key));
        }
        serializer = new XmlObjectSerializer(registry, XmlObjectSerializer.PropertyValueEncoding.Base64);
        connection = new StreamConnection(input, output);
    }

    public static Desktop connect(String guid, String name, String host, int port) throws IOException {
        Socket socket = new Socket(host, port);
        socket.setSoTimeout(60000);
        return new Desktop(guid, name, socket.getInputStream(), socket.getOutputStream(), socket);
    }

    /** A hello command as this desktop sends it. */
    public static HelloCommand helloCommand(String guid, String name, boolean pairRequest, KeyValue... parameters) throws Exception {
        PropertyGroup group = new PropertyGroup(HelloCommand.FILE_NAME);
        group.putString("Guid", newGuid());
        group.putString("DeviceGuid", guid);
        group.putString("DeviceName", name);
        group.putInt("AppMajorVersion", 2);
        group.putInt("AppMinorVersion", 5);
        group.putBoolean("IsPairRequest", pairRequest);
        PropertyList list = new PropertyList("Parameters");
        for (KeyValue parameter : parameters) {
            list.addSerializer(new KeyValueParam(parameter));
        }
        group.putList(list);
        HelloCommand command = new HelloCommand();
        command.readFrom(group);
        return command;
    }

    /** Sends the header line and the hello command (a pair request when asked), and returns the answer. */
    public HelloCommandResult hello(boolean pairRequest) throws Exception {
        connection.writeLine(String.format(IntercomConstants.HEADER_FORMAT, CLIENT_NAME, IntercomConstants.PROTOCOL_VERSION));
        String answer = connection.readLine();
        if (!"OK".equals(answer)) {
            throw new IOException("Header refused: " + answer);
        }
        send(helloCommand(guid, name, pairRequest, new KeyValue("DeviceInfo", "Desktop stand-in")));
        return (HelloCommandResult) receive();
    }

    public void send(Serializer object) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        serializer.serialize(object, out);
        connection.writeDataBlock(out.toByteArray());
    }

    public Serializer receive() throws Exception {
        return serializer.deserialize(new ByteArrayInputStream(connection.readDataBlock()));
    }

    /** Sends the request and returns every object that comes back, up to and with its result. */
    public java.util.List<Serializer> call(Request request) throws Exception {
        send(request);
        java.util.List<Serializer> received = new java.util.ArrayList<>();
        while (true) {
            Serializer object = receive();
            received.add(object);
            if (request.guid.equals(object.createGroup().getString("SourceCommandGuid"))) {
                return received;
            }
        }
    }

    @Override
    public void close() throws IOException {
        transport.close();
    }

    static String newGuid() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** A request command, written with the given key and values as the app reads them. */
    public static final class Request extends Serializer {
        public final String guid = newGuid();
        private final String key;
        private final PropertyGroup values;

        public Request(String key, String... nameValues) {
            this.key = key;
            this.values = new PropertyGroup(key);
            for (String nameValue : nameValues) {
                int split = nameValue.indexOf('=');
                values.putString(nameValue.substring(0, split), nameValue.substring(split + 1));
            }
        }

        public Request with(String name, java.util.Date value) {
            values.putDate(name, value);
            return this;
        }

        public Request with(String name, String... items) {
            values.putStringArray(name, items);
            return this;
        }

        /** Adds a list of objects, such as the recipients or groups that a request names. */
        public Request withList(String listName, Serializer... items) {
            PropertyList list = new PropertyList(listName);
            for (Serializer item : items) {
                list.addSerializer(item);
            }
            values.putList(list);
            return this;
        }

        @Override
        public PropertyGroup createGroup() {
            PropertyGroup group = new PropertyGroup(key);
            group.putString("Guid", guid);
            for (NamedProperty property : values.values()) {
                if (property instanceof PropertyList) {
                    group.putList((PropertyList) property);
                } else {
                    group.putString(property.getName(), ((TypedProperty) property).getString());
                }
            }
            return group;
        }

        @Override
        public String getKey() {
            return key;
        }

        @Override
        public String getTypeName() {
            return "IclCommand";
        }

        @Override
        public int getMajorVersion() {
            return 1;
        }

        @Override
        public int getMinorVersion() {
            return 1;
        }

        @Override
        public void readFrom(PropertyGroup group) {
        }
    }

    /** An object as it came from the phone: its name, signature and values. */
    public static final class Received extends Serializer {
        private final String typeName;
        private final String key;
        private PropertyGroup values;

        Received(String typeName, String key) {
            this.typeName = typeName;
            this.key = key;
        }

        public int getStatusCode() throws Exception {
            return values.getInt("StatusCode", 0);
        }

        @Override
        public PropertyGroup createGroup() {
            return values;
        }

        @Override
        public void readFrom(PropertyGroup group) {
            values = group;
        }

        @Override
        public String getKey() {
            return key;
        }

        @Override
        public String getTypeName() {
            return typeName;
        }

        @Override
        public int getMajorVersion() {
            return Integer.MAX_VALUE;
        }

        @Override
        public int getMinorVersion() {
            return 1;
        }
    }

    /** The object as one line: its name and its values, nested objects in brackets. */
    public static String describe(Serializer object) throws Exception {
        return object.getKey() + " " + describe(object.createGroup());
    }

    private static String describe(PropertyGroup group) throws Exception {
        StringBuilder text = new StringBuilder("{");
        for (NamedProperty property : group.values()) {
            text.append(text.length() > 1 ? ", " : "").append(property.getName()).append('=');
            if (property instanceof TypedProperty) {
                text.append(((TypedProperty) property).getString());
            } else if (property instanceof PropertyGroup) {
                text.append(describe((PropertyGroup) property));
            } else if (property instanceof SerializerProperty) {
                text.append(describe(((SerializerProperty) property).getSerializer()));
            } else if (property instanceof PropertyList) {
                text.append('[');
                for (SerializerProperty item : ((PropertyList) property).getItems()) {
                    text.append(describe(item.getSerializer())).append("; ");
                }
                text.append(']');
            } else {
                text.append("(binary)");
            }
        }
        return text.append('}').toString();
    }

    /** Sends a discovery request to the phone's discovery port and returns the first reply to it, or null. */
    public static String discover(InetAddress phone, int discoveryPort, int replyPort, int timeoutMillis) throws IOException {
        try (DatagramSocket replies = new DatagramSocket(replyPort); DatagramSocket requests = new DatagramSocket()) {
            replies.setSoTimeout(timeoutMillis);
            String guid = newGuid();
            byte[] request = ("DSMS-DISCOVERY|1|" + guid + "|" + CLIENT_NAME).getBytes(StandardCharsets.UTF_8);
            requests.setBroadcast(true);
            requests.send(new DatagramPacket(request, request.length, phone, discoveryPort));
            byte[] buffer = new byte[512];
            while (true) {
                DatagramPacket reply = new DatagramPacket(buffer, buffer.length);
                try {
                    replies.receive(reply);
                } catch (SocketTimeoutException e) {
                    return null;
                }
                String text = new String(reply.getData(), 0, reply.getLength(), StandardCharsets.UTF_8);
                if (text.startsWith("DSMS-DISCOVERY-REPLY|1|" + guid + "|")) {
                    return text;
                }
            }
        }
    }

    /**
     * The project's protocol classes need Android's runtime, so the desktop too runs in the host
     * (Robolectric), through JUnit, with its arguments in -Ddesktop.args.
     */
    @RunWith(RobolectricTestRunner.class)
    public static class Run {
        @Test
        public void run() throws Exception {
            main(System.getProperty("desktop.args", "discover").trim().split("\\s+"));
        }
    }

    public static void main(String[] args) throws Exception {
        String guid = System.getProperty("desktop.guid", "d35c70b0a11c4e5c9d7e2f3a4b5c6d7e");
        String name = System.getProperty("desktop.name", "Desktop stand-in");
        if (args.length == 0 || args[0].equals("discover")) {
            int discoveryPort = args.length > 2 ? Integer.parseInt(args[1]) : 1910;
            int replyPort = args.length > 2 ? Integer.parseInt(args[2]) : 1911;
            String reply = discover(InetAddress.getByName("127.0.0.1"), discoveryPort, replyPort, 5000);
            System.out.println(reply == null ? "No phone answered." : reply);
            return;
        }
        try (Desktop desktop = connect(guid, name, args[1], Integer.parseInt(args[2]))) {
            HelloCommandResult result = desktop.hello(args[0].equals("pair"));
            System.out.println("status " + result.getStatusCode() + ": " + describe(result));
            if (result.getStatusCode() != IclCommandResult.STATUS_OK || args.length < 4) {
                return;
            }
            String[] values = java.util.Arrays.copyOfRange(args, 4, args.length);
            for (Serializer object : desktop.call(new Request(args[3], values))) {
                System.out.println(describe(object));
            }
        }
    }
}
