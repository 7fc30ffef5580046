/*
 * MMS part whose payload is a plain text string; MmsMessage.getText returns the text of the first
 * such part.
 */
package net.renlano.apps.desktopsmslite.model;

public class TextPart extends MmsPart {
    private final String text;

    public TextPart(long id, String contentType, String location, String text) {
        super(id, contentType, location);
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
