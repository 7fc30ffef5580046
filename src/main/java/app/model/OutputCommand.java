/*
 * Immutable command record: creation date, numeric object type, object guid, priority and a raw
 * byte payload, plus the inherited id.
 */
package app.model;

import java.util.Date;

public class OutputCommand extends Entity {

    private Date createdDate;
    private int objectType;
    private String objectGuid;
    private int priority;
    private byte[] data;

    public OutputCommand(long entityId, Date createdDate, int objectType, String objectGuid, int priority, byte[] data) {
        super(entityId);
        this.createdDate = createdDate;
        this.objectType = objectType;
        this.objectGuid = objectGuid;
        this.priority = priority;
        this.data = data;
    }

    /**
     * For a command not yet stored: the id is set to -1.
     */
    public OutputCommand(Date createdDate, int objectType, String objectGuid, int priority, byte[] data) {
        this(-1, createdDate, objectType, objectGuid, priority, data);
    }

    /**
     * Returns the array itself, so changes made by the caller show up in this command.
     */
    public byte[] getData() {
        return this.data;
    }

    public Date getCreatedDate() {
        return this.createdDate;
    }

    public String getObjectGuid() {
        return this.objectGuid;
    }

    public int getObjectType() {
        return this.objectType;
    }

    public int getPriority() {
        return this.priority;
    }
}
