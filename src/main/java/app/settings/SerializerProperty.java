/*
 * Wraps a Serializer under a name so it can be stored in a PropertyGroup or a PropertyList.
 */
package app.settings;

public class SerializerProperty extends NamedProperty {

    private final Serializer serializer;

    public SerializerProperty(String name, Serializer serializer) {
        super(name);

        this.serializer = serializer;
    }

    public Serializer getSerializer() {
        return serializer;
    }
}
