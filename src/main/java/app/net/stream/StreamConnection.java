package app.net.stream;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

/**
 * Represents a communication connection over an input and an output stream.
 * Supports reading and writing text lines and length-prefixed binary data blocks.
 */
public class StreamConnection {
    private final InputStream input;
    private final OutputStream output;
    /**
     * reader and bufferedInput wrap the same input and each buffers ahead, so bytes pulled into
     * one buffer are not seen by the other. Lines and data blocks are therefore both read through
     * bufferedInput; reader only closes the input.
     */
    private final BufferedReader reader;
    private final BufferedWriter writer;
    private final BufferedInputStream bufferedInput;
    private final BufferedOutputStream bufferedOutput;

    /**
     * Creates new connection object.
     * @param input InputStream, if not null, created a BufferedReader on it.
     * @param output OutputStream, if not null, created a BufferedWriter on it.
     */
    public StreamConnection(InputStream input, OutputStream output) {
        this.input = input;
        this.output = output;
        // InputStreamReader and OutputStreamWriter use the platform default charset, so both ends
        // must agree on it for text lines.
        this.reader = input == null ? null : new BufferedReader(new InputStreamReader(input));
        this.writer = output == null ? null : new BufferedWriter(new OutputStreamWriter(output));
        this.bufferedInput = input == null ? null : new BufferedInputStream(input);
        this.bufferedOutput = output == null ? null : new BufferedOutputStream(output);
    }

    /**
     * Creates new connection object.
     * @param input InputStream, if not null, created a BufferedReader on it.
     * @param output OutputStream, if not null, created a BufferedWriter on it.
     * @param bufferSize Size of the buffers.
     */
    public StreamConnection(InputStream input, OutputStream output, int bufferSize) {
        this.input = input;
        this.output = output;
        this.reader = input == null ? null : new BufferedReader(new InputStreamReader(input), bufferSize);
        this.writer = output == null ? null : new BufferedWriter(new OutputStreamWriter(output), bufferSize);
        this.bufferedInput = input == null ? null : new BufferedInputStream(input, bufferSize);
        this.bufferedOutput = output == null ? null : new BufferedOutputStream(output, bufferSize);
    }

    /**
     * Closes the connection and all associated I/O streams.
     * @throws IOException Thrown on I/O error.
     */
    public void close() throws IOException {
        // Closing the reader and writer also closes the input and output streams they wrap. Either
        // is null when its stream was not given.
        if (reader != null) reader.close();
        if (writer != null) writer.close();
    }

    /**
     * @return Gets the input stream of this connection.
     */
    public InputStream getInputStream() {
        return input;
    }
    /**
     * @return Gets the output stream of this connection.
     */
    public OutputStream getOutputStream() {
        return output;
    }

    /**
     * Reads one message block from input stream. The protocol for reading the binary data is: <br>
     *  1) data block signature = byte 0x01 <br>
     *  2) data size = 4 bytes (integer) <br>
     *  3) binary data block.
     * @return Returns the binary data, if the read was successful.
     * @throws IOException Thrown on I/O error.
     */
    public synchronized byte[] readDataBlock() throws IOException {
        // data block signature = 0x01
        int signature = bufferedInput.read();
        // -1 means the stream ended before a new block started.
        if (signature == -1) {
            throw new IOException("Invalid data block signature (= -1).");
        }
        if (signature != 1) {
            throw new IOException("Invalid data block signature.");
        }
        // data block size (= 4 bytes)
        byte[] buffer = new byte[4];
        readFully(buffer, 0, 4);
        // Big-endian size: bytes 00 00 01 2C give 300. The top byte needs no mask because its
        // sign-extended bits shift out; a top byte of 0x80 or more gives a negative size.
        int size = (buffer[0] << 24) | ((0xff & buffer[1]) << 16) | ((0xff & buffer[2]) << 8) | (0xff & buffer[3]);
        if (size < 0) {
            throw new IOException("Invalid data block size (" + size + ").");
        }
        // data block
        byte[] chunk = new byte[Math.min(size, 8192)];
        ByteArrayOutputStream data = new ByteArrayOutputStream(chunk.length);
        int remaining = size;
        while (remaining > 0) {
            int count = bufferedInput.read(chunk, 0, Math.min(remaining, chunk.length));
            if (count == -1) {
                throw new EOFException("Unexpected end of stream in data block.");
            }
            data.write(chunk, 0, count);
            remaining -= count;
        }
        return data.toByteArray();
    }

    /**
     * Loops because a single read may return fewer bytes than requested.
     */
    private void readFully(byte[] buffer, int offset, int length) throws IOException {
        while (length > 0) {
            int count = bufferedInput.read(buffer, offset, length);
            if (count == -1) {
                throw new EOFException("Unexpected end of stream in data block header.");
            }
            offset += count;
            length -= count;
        }
    }

    /**
     * Reads one line of input from input stream.
     * @return Returns the line from input stream.
     * @throws IOException Thrown on I/O error.
     */
    public synchronized String readLine() throws IOException {
        // Read up to the line feed from the same buffer as the data blocks, so that the bytes of a
        // block sent right after the line stay there. A carriage return before the line feed is
        // dropped; the text is decoded with the platform default charset.
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = bufferedInput.read()) != -1 && b != '\n') {
            line.write(b);
        }
        if (b == -1 && line.size() == 0) {
            return null;
        }
        byte[] bytes = line.toByteArray();
        int length = bytes.length > 0 && bytes[bytes.length - 1] == '\r' ? bytes.length - 1 : bytes.length;
        return new String(bytes, 0, length);
    }

    /**
     * Writes the message data block into connection output stream. The message protocol is: <br>
     * 1) data block signature = byte 0x01 <br>
     * 2) data size = 4 bytes (integer) <br>
     * 3) binary data block.
     * @param msg Data to write.
     * @throws IOException Thrown on I/O error.
     */
    public void writeDataBlock(byte[] msg) throws IOException {
        // Writers hold the output buffer for the whole block, so two blocks never interleave. Its
        // own lock leaves writes free while another thread waits in readDataBlock.
        synchronized (bufferedOutput) {
            // data block signature = 0x01
            bufferedOutput.write(new byte[] {1});
            // data block size (= 4 bytes)
            int size = msg.length;
            // Same big-endian layout that readDataBlock decodes: 300 is written as 00 00 01 2C.
            bufferedOutput.write(new byte[] {
                    (byte)(size >>> 24),
                    (byte)(size >>> 16),
                    (byte)(size >>> 8),
                    (byte)size});
            // data block
            bufferedOutput.write(msg);
            // Until this flush the whole block may still sit in the buffer and never reach the
            // peer.
            bufferedOutput.flush();
        }
    }

    /**
     * Writes one line of output to connection output stream.
     * @param line Line to write.
     * @throws IOException Thrown on I/O error.
     */
    public synchronized void writeLine(String line) throws IOException {
        // newLine writes the platform line separator; readLine on the other end accepts \n or
        // \r\n.
        writer.write(line);
        writer.newLine();
        writer.flush();
    }

}
