/*
 * Round-trips ICL commands through XmlObjectSerializer, built with a new ObjectCreatorRegistry and
 * Base64 property encoding. One test checks that a HelloCommand keeps every field, including
 * non-ASCII text and its parameters. The other checks that an unknown top-level object is reported
 * by its name.
 */
package app.icl.serial.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.icl.creator.ObjectCreatorRegistry;
import app.icl.creator.UnknownCommandException;
import app.icl.data.KeyValue;
import desktop.Desktop;
import icl.hello.HelloCommand;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XmlObjectSerializerTest {
    private final XmlObjectSerializer serializer =
            new XmlObjectSerializer(new ObjectCreatorRegistry(), XmlObjectSerializer.PropertyValueEncoding.Base64);

    @Test
    public void helloCommandSurvivesTheRoundTrip() throws Exception {
        // The non-ASCII device name checks that the encoding keeps characters beyond ASCII. The
        // version 2.5 asserted below comes from Desktop.helloCommand, not from these arguments.
        HelloCommand sent = Desktop.helloCommand("desktop-guid", "Desk ÄÖ", true, new KeyValue("DeviceInfo", "PC; Linux"), new KeyValue("Lang", "en"));

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        serializer.serialize(sent, out);
        HelloCommand read = (HelloCommand) serializer.deserialize(new ByteArrayInputStream(out.toByteArray()));

        assertEquals(sent.getGuid(), read.getGuid());
        assertEquals("desktop-guid", read.getDeviceGuid());
        assertEquals("Desk ÄÖ", read.getDeviceName());
        assertEquals(2, read.getAppMajorVersion());
        assertEquals(5, read.getAppMinorVersion());
        assertTrue(read.isPairRequest());
        // Parameters are compared as a map, so the test does not depend on the order they come
        // back in.
        Map<String, String> parameters = new HashMap<>();
        for (KeyValue parameter : read.getParameters()) {
            parameters.put(parameter.getKey(), parameter.getValue());
        }
        assertEquals(Map.of("DeviceInfo", "PC; Linux", "Lang", "en"), parameters);
    }

    @Test
    public void anUnknownTopLevelObjectNamesItself() throws Exception {
        // The on attribute carries the object name that the exception must report.
        String xml = "<IclCommand on=\"nothing.icl\" v=\"1\" vmin=\"1\"></IclCommand>";
        try {
            serializer.deserialize(new ByteArrayInputStream(xml.getBytes("UTF-8")));
            // Reaching this line means deserialize returned normally, which fails the test. This
            // AssertionError is not caught by the UnknownCommandException handler below.
            throw new AssertionError("no exception");
        } catch (UnknownCommandException e) {
            assertEquals("nothing.icl", e.getObjectName());
        }
    }
}
