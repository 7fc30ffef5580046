/*
 * Mutable record of a name and a key with an id; the no-argument constructor leaves the id 0 and
 * both strings null for later setters.
 */
package app.model;

public class DeviceInfo extends Entity {
    private String name;
    private String key;

    public DeviceInfo() {}

    public DeviceInfo(long entityId, String name, String key) {
        super(entityId);
        this.name = name;
        this.key = key;
    }

    public String getName() {
        return this.name;
    }

    public String getKey() {
        return this.key;
    }

    public void setName(String value) {
        this.name = value;
    }

    public void setKey(String value) {
        this.key = value;
    }
}
