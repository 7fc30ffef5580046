/*
 * MMS part that holds raw bytes alongside the id, content type and location kept by MmsPart; the
 * array is stored and returned as given.
 */
package net.renlano.apps.desktopsmslite.model;

public class BinaryPart extends MmsPart {
    private final byte[] data;

    public BinaryPart(long id, String contentType, String location, byte[] data) {
        super(id, contentType, location);
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }
}
