/*
 * Base for stored records, holding the long id; the no-argument constructor leaves it 0.
 */
package app.model;

public abstract class Entity {
    protected long entityId;

    protected Entity() {
    }

    protected Entity(long entityId) {
        this.entityId = entityId;
    }

    public long getEntityId() {
        return this.entityId;
    }

    public void setEntityId(long value) {
        this.entityId = value;
    }
}
