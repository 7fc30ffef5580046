/*
 * Base for objects that save themselves into a PropertyGroup and load from one; each reports a
 * key, a type name and a major and minor version.
 */
package app.settings;

public abstract class Serializer {

    public abstract int getMajorVersion();

    public abstract int getMinorVersion();

    public abstract String getKey();

    public abstract String getTypeName();

    protected Serializer() {}

    /**
     * Returns an empty group named by getKey, the same name that PropertyList gives the item.
     */
    public PropertyGroup createGroup()
            throws PropertyValueException {

        return new PropertyGroup(this.getKey());
    }

    public abstract void readFrom(PropertyGroup group)
            throws PropertyValueException, PropertyLoadException;
}
