package net.renlano.apps.desktopsmslite.model;

import java.util.Date;

public class SmsMessage2 extends Message {
    private String body;

    public SmsMessage2(long id, long timestamp, Date date, boolean incoming, long threadId, String body) {
        super(id, timestamp, threadId, incoming, date);
        this.body = body;
    }

    @Override
    public int getMessageType() {
        // Type code 0 marks SMS, and MmsMessage uses 1. Keep the two codes distinct.
        return 0;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
