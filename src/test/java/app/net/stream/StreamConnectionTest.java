/*
 * Checks StreamConnection's framing by writing into a byte array and reading the same bytes back.
 * It also checks that CountingInputStream refuses an oversized block and counts a whole-array read
 * once.
 */
package app.net.stream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import org.junit.Test;

public class StreamConnectionTest {
    @Test
    public void aLineAndADataBlockSentTogetherAreReadBackFromOneConnection() throws Exception {
        ByteArrayOutputStream wire = new ByteArrayOutputStream();
        StreamConnection writer = new StreamConnection(null, wire);
        writer.writeLine("HELLO 1");
        // The cast wraps every 256 values, so a dropped or shifted byte in the 20000-byte block
        // shows up in the array comparison.
        byte[] block = new byte[20000];
        for (int i = 0; i < block.length; i++) block[i] = (byte) i;
        writer.writeDataBlock(block);

        StreamConnection reader = new StreamConnection(new ByteArrayInputStream(wire.toByteArray()), null);
        assertEquals("HELLO 1", reader.readLine());
        assertArrayEquals(block, reader.readDataBlock());
        reader.close();
    }

    @Test(expected = LimitExceededException.class)
    public void aBlockOverTheLimitIsRefused() throws Exception {
        ByteArrayOutputStream wire = new ByteArrayOutputStream();
        new StreamConnection(null, wire).writeDataBlock(new byte[5000]);

        // The test expects the 5000-byte block to be refused when the stream is built with 1024
        // and 1 << 20. The writer side sets no limit of its own.
        new StreamConnection(new CountingInputStream(new ByteArrayInputStream(wire.toByteArray()), 1024, 1 << 20), null).readDataBlock();
    }

    @Test
    public void aWholeArrayReadIsCountedOnce() throws Exception {
        CountingInputStream input = new CountingInputStream(new ByteArrayInputStream(new byte[100]));

        assertEquals(100, input.read(new byte[100]));
        // The total must equal the bytes read. Counting both in read(byte[]) and in the read it
        // delegates to would give 200.
        assertEquals(100, input.getTotalBytes());
    }
}
