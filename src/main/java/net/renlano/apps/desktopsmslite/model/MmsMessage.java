package net.renlano.apps.desktopsmslite.model;

import java.util.ArrayList;
import java.util.Date;

public class MmsMessage extends Message {

    private ArrayList<MmsPart> parts = new ArrayList<>();

    public MmsMessage(long id, long conversationId, Date date, boolean read, long folderType) {
        super(id, conversationId, folderType, read, date);
    }

    @Override
    public int getMessageType() {
        // Type code 1 marks MMS, and SmsMessage uses 0. Keep the two codes distinct.
        return 1;
    }

    /**
     * Parts keep insertion order, which decides which text part getText returns. Null and
     * duplicate parts are accepted.
     */
    public void addPart(MmsPart part) {
        parts.add(part);
    }

    // Returns the text of the first text part, if any.
    public String getText() {
        for (MmsPart part : parts) {
            if (part instanceof TextPart) {
                return ((TextPart)part).getText();
            }
        }
        return null;
    }

    /**
     * Each call returns a new array, so callers can't add or remove parts through it.
     */
    public MmsPart[] getParts() {
        return parts.toArray(new MmsPart[0]);
    }
}
