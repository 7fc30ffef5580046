/*
 * Read-only connection type record: a database id plus a code and a description, stored by the
 * connection type repository.
 */
package app.model;

public class ConnectionType extends Entity {
    private String code;
    private String description;

    public ConnectionType(long entityId, String code, String description) {
        super(entityId);
        this.code = code;
        this.description = description;
    }

    public String getCode() {
        return this.code;
    }

    public String getDescription() {
        return this.description;
    }
}
