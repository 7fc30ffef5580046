/*
 * MMS part whose payload is SMIL content kept as a string, fixed at construction.
 */
package net.renlano.apps.desktopsmslite.model;

public class SmilPart extends MmsPart {
    private final String content;

    public SmilPart(long id, String contentType, String location, String content) {
        super(id, contentType, location);
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
