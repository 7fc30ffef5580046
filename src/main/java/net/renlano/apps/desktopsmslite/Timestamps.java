package net.renlano.apps.desktopsmslite;

/**
 * Plain holder of three long timestamps. A field that was never set reads as 0.
 */
public class Timestamps {
    private long expiresAt;
    private long updatedAt;
    private long createdAt;

    public long getExpiresAt() {
        return expiresAt;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setExpiresAt(long expiresAt) {
        this.expiresAt = expiresAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }
}
