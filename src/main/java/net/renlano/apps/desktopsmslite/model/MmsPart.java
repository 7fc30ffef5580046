/*
 * Common base of MMS parts, holding a final id and content type plus a location that has no setter
 * here. Subclasses TextPart, SmilPart and BinaryPart add the payload.
 */
package net.renlano.apps.desktopsmslite.model;

public abstract class MmsPart {
    private final long id;
    private final String contentType;
    private String location;

    public MmsPart(long id, String contentType, String location) {
        this.id = id;
        this.contentType = contentType;
        this.location = location;
    }

    public String getContentType() {
        return contentType;
    }

    public String getLocation() {
        return location;
    }

    public long getId() {
        return id;
    }
}
