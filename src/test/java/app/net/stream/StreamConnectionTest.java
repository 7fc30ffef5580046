package app.net.stream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import org.junit.Test;

public class StreamConnectionTest {
    @Test
    public void aLineAndADataBlockAreReadBack() throws Exception {
        ByteArrayOutputStream wire = new ByteArrayOutputStream();
        StreamConnection writer = new StreamConnection(null, wire);
        writer.writeLine("HELLO 1");
        ByteArrayOutputStream blocks = new ByteArrayOutputStream();
        StreamConnection blockWriter = new StreamConnection(null, blocks);
        byte[] block = new byte[20000];
        for (int i = 0; i < block.length; i++) block[i] = (byte) i;
        blockWriter.writeDataBlock(block);

        assertEquals("HELLO 1", new StreamConnection(new ByteArrayInputStream(wire.toByteArray()), null).readLine());
        assertArrayEquals(block, new StreamConnection(new ByteArrayInputStream(blocks.toByteArray()), null).readDataBlock());
    }

    @Test(expected = LimitExceededException.class)
    public void aBlockOverTheLimitIsRefused() throws Exception {
        ByteArrayOutputStream wire = new ByteArrayOutputStream();
        new StreamConnection(null, wire).writeDataBlock(new byte[5000]);

        new StreamConnection(new CountingInputStream(new ByteArrayInputStream(wire.toByteArray()), 1024, 1 << 20), null).readDataBlock();
    }
}
