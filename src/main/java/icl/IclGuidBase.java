/*
 * Base for serializable commands and results that carry a guid. The constructor sets a fresh guid,
 * createGroup writes it under "Guid", and readFrom replaces it with the stored one.
 */
package icl;

import app.settings.PropertyGroup;
import app.settings.PropertyValueException;
import app.settings.Serializer;

import java.util.UUID;

public abstract class IclGuidBase extends Serializer {

    protected String guid;

    /**
     * generateGuid is called from the constructor, so an override runs before any subclass field
     * initializers.
     */
    protected IclGuidBase() {
        guid = generateGuid();
    }

    protected String generateGuid() {
        // The 36-character UUID text loses its four hyphens, which leaves 32 lowercase hex
        // characters.
        return UUID.randomUUID().toString().replaceAll("-", "").toLowerCase();
    }

    public String getGuid() {
        return guid;
    }

    @Override
    public PropertyGroup createGroup()
            throws PropertyValueException {
        PropertyGroup result = super.createGroup();
        result.putString("Guid", guid);
        return result;
    }

    // Restores the guid from the given group.
    @Override
    public void readFrom(PropertyGroup group)
            throws PropertyValueException {
        // Overwrites the generated guid, so a deserialized object takes the sender's identity.
        guid = group.getString("Guid");
    }
}
