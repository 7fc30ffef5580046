package net.renlano.apps.desktopsmslite.summary;

/**
 * Holds the ids, body and subject of one message; every field is final and is set once in the
 * constructor.
 */
public class MessageSummary {
    private final int messageId;
    private final int threadId;
    private final CharSequence body;
    private final CharSequence subject;

    public MessageSummary(int messageId, int threadId, CharSequence body, CharSequence subject) {
        this.messageId = messageId;
        this.body = body;
        this.subject = subject;
        this.threadId = threadId;
    }

    public CharSequence getBody() {
        return body;
    }

    public CharSequence getSubject() {
        return subject;
    }

    public int getThreadId() {
        return threadId;
    }

    public int getMessageId() {
        return messageId;
    }
}
