package app.net.stream;

import androidx.annotation.NonNull;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Kontroluje on-the-fly maximalni dovolene mnozstvi prijatych dat.
 */
public class CountingInputStream extends FilterInputStream {
    /**
     * Limits of zero or below, and Integer.MAX_VALUE, turn that check off; the shorter
     * constructors pass -1, so they count bytes without limiting them.
     */
    private final int intervalLimit;
    private final int totalLimit;

    /**
     * Both counters include the bytes of the read that crosses a limit; resetIntervalBytes clears
     * only intervalBytes, so totalBytes keeps growing for the life of the stream.
     */
    private int intervalBytes;
    private int totalBytes;

    /**
     * Nastavi pocitadlo limitu prijatych dat.
     * @param in Vstupni proud.
     */
    public CountingInputStream(InputStream in) {
        this(in, -1, -1);
    }

    /**
     * Nastavi pocitadlo limitu prijatych dat.
     * @param in Vstupni proud.
     * @param intervalLimit Maximalni pocet bytu ve vychozim stavu (intervale).
     */
    public CountingInputStream(InputStream in, int intervalLimit) {
        this(in, intervalLimit, -1);
    }

    /**
     * Nastavi pocitadlo limitu prijatych dat.
     * @param in Vstupni proud.
     * @param intervalLimit Maximalni pocet bytu.
     * @param totalLimit Maximalni celkovy pocet bytu.
     */
    public CountingInputStream(InputStream in, int intervalLimit, int totalLimit) {
        super(in);
        this.intervalLimit = intervalLimit;
        this.totalLimit = totalLimit;
    }

    /**
     * Zkontroluje nastavene limity.
     * @throws LimitExceededException Pri prekroceni nektere z nastavenych hodnot.
     */
    private void checkLimits() throws LimitExceededException {
        // The limit counts as exceeded only when strictly greater: with intervalLimit 100, reading
        // exactly 100 bytes passes and byte 101 throws.
        if (intervalBytes > intervalLimit && intervalLimit != Integer.MAX_VALUE && intervalLimit > 0) {
            throw new LimitExceededException("Interval bytes counter overflow (" + intervalBytes + "/" + intervalLimit + ").");
        }
        if (totalBytes > totalLimit && totalLimit != Integer.MAX_VALUE && totalLimit > 0) {
            throw new LimitExceededException("Total bytes counter overflow (" + totalBytes + "/" + totalLimit + ").");
        }
    }

    /**
     * @return Vraci pocet aktualne prectenych bytu v ramci jednoho intervalu.
     */
    public int getIntervalBytes() {
        return intervalBytes;
    }
    /**
     * @return Vraci celkovy pocet prectenych bytu.
     */
    public int getTotalBytes() {
        return totalBytes;
    }

    /**
     * Resetuje pocitadlo bytu intervalu. (Nelze pouzit na celkovy pocet bytu.)
     */
    public void resetIntervalBytes() {
        this.intervalBytes = 0;
    }

    @Override
    public int read() throws IOException {
        int result = super.read();
        intervalBytes++;
        totalBytes++;
        // Checked after the read, so the bytes that crossed the limit are already consumed from
        // the stream when the exception is thrown.
        checkLimits();
        return result;
    }

    @Override
    public int read(@NonNull byte[] buffer) throws IOException {
        // The wrapped stream is read directly: super.read(byte[]) calls the three-argument read
        // above, which would count the same bytes again.
        int result = in.read(buffer);
        intervalBytes += result;
        totalBytes += result;
        checkLimits();
        return result;
    }

    @Override
    public int read(@NonNull byte[] buffer, int byteOffset, int byteCount) throws IOException {
        int result = super.read(buffer, byteOffset, byteCount);
        intervalBytes += result;
        totalBytes += result;
        checkLimits();
        return result;
    }

}
