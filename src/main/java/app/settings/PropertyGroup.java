/*
 * Holds a named, ordered collection of settings entries keyed by name. Each entry is a typed
 * scalar, binary data, a serializer, a nested group or a list. The put methods wrap the value in
 * the matching property class. The get methods look up the key and return the value only when the
 * entry is of the expected class, falling back to a default or null otherwise. Nested groups and
 * lists make the structure a tree, which Serializer.createGroup starts and Serializer.readFrom
 * receives.
 */
package app.settings;

import java.util.Date;
import java.util.LinkedHashMap;

import app.icl.serial.BinaryProperty;

public class PropertyGroup extends NamedProperty {

    /**
     * Keeps insertion order for values(); putting an existing key replaces the entry, but
     * LinkedHashMap keeps it at its original position.
     */
    private LinkedHashMap<String, NamedProperty> properties;

    public PropertyGroup(String name) {
        super(name);

        properties = new LinkedHashMap<>();
    }

    /**
     * Returns null both for a missing key and for a key holding another kind of property, so
     * callers cannot tell these apart.
     */
    private TypedProperty findTypedProperty(String key) {

        NamedProperty property = properties.get(key);

        if (property == null)
            return null;
        else if (property instanceof TypedProperty == false)
            return null;
        else return (TypedProperty)property;
    }

    private BinaryProperty findBinaryProperty(String key) {

        NamedProperty property = properties.get(key);

        if (property == null)
            return null;
        else if (property instanceof BinaryProperty == false)
            return null;
        else return (BinaryProperty)property;
    }

    public int size() {
        return properties.size();
    }

    /**
     * Every typed put stores its value as text in a TypedProperty, and the getters parse that text
     * without checking which put wrote it: after putInt("n", 42), getLong("n", 0) returns 42 and
     * getString("n") returns "42".
     */
    public void putDouble(String name, double value) {
        properties.put(name, new TypedProperty(name, value));
    }

    public void putInt(String name, int value) {
        properties.put(name, new TypedProperty(name, value));
    }

    public void putLong(String name, long value) {
        properties.put(name, new TypedProperty(name, value));
    }

    public void putString(String name, String value) {
        properties.put(name, new TypedProperty(name, value));
    }

    public void putDate(String name, Date value) {
        properties.put(name, new TypedProperty(name, value));
    }

    public void putSerializer(String name, Serializer value) {
        properties.put(name, new SerializerProperty(name, value));
    }

    /**
     * Stored as "1" or "0"; getString on this key returns that text.
     */
    public void putBoolean(String name, boolean value) {
        properties.put(name, new TypedProperty(name, value));
    }

    public void putBinary(String name, byte[] value) {
        properties.put(name, new BinaryProperty(name, value));
    }

    public void putStringArray(String name, String[] value) {
        properties.put(name, new TypedProperty(name, value));
    }

    /**
     * The elements go into a PropertyList named by this key, each under its own getKey(), and the
     * list replaces any entry with the same name. A null array throws NullPointerException in the
     * loop.
     */
    public void putSerializerArray(String name, Serializer[] values) {

        PropertyList list = new PropertyList(name);
        for(Serializer s : values)
            list.addSerializer(s);

        putList(list);
    }

    /**
     * Keyed by the group's own name, so putting two groups with the same name keeps only the later
     * one.
     */
    public void putGroup(PropertyGroup value) {
        properties.put(value.getName(), value);
    }

    public void putList(PropertyList value) {
        properties.put(value.getName(), value);
    }

    /**
     * Returns a new array in insertion order; changing the array does not change the group.
     */
    public NamedProperty[] values() {
        return properties.values().toArray(
            new NamedProperty[properties.values().size()]);
    }

    /**
     * A missing or non-typed entry gives defaultValue; any stored text other than "1" gives false.
     */
    public boolean getBoolean(String key, boolean defaultValue) {

        TypedProperty v = findTypedProperty(key);
        if (v == null)
            return defaultValue;

        return v.getBoolean();
    }

    public byte[] getBinary(String key) {

        BinaryProperty v = findBinaryProperty(key);
        if (v == null)
            return null;

        return v.getData();
    }

    /**
     * A stored value not in the ticks|offset form written by putDate throws PropertyValueException
     * rather than returning the default.
     */
    public Date getDate(String key, Date defaultValue)
            throws PropertyValueException {

        TypedProperty v = findTypedProperty(key);
        if (v == null)
            return defaultValue;

        return v.getDate();
    }

    public double getDouble(String key, double defaultValue)
            throws PropertyValueException {

        TypedProperty v = findTypedProperty(key);
        if (v == null)
            return defaultValue;

        return v.getDouble();
    }

    /**
     * Returns null when the key is missing or holds another kind of property.
     */
    public Serializer getSerializer(String key) {

        NamedProperty v = properties.get(key);
        if (v instanceof SerializerProperty == false)
            return null;

        SerializerProperty s = (SerializerProperty)v;
        if (s == null)
            return null;

        return s.getSerializer();
    }

    /**
     * Only a missing or non-typed entry yields the default; text written by putDouble, such as
     * "1.5", fails Integer.parseInt and throws.
     */
    public int getInt(String key, int defaultValue)
            throws PropertyValueException {

        TypedProperty v = findTypedProperty(key);
        if (v == null)
            return defaultValue;

        return v.getInt();
    }

    public long getLong(String key, long defaultValue)
            throws PropertyValueException {

        TypedProperty v = findTypedProperty(key);
        if (v == null)
            return defaultValue;

        return v.getLong();
    }

    /**
     * Returns the raw stored text of any typed entry, or null when the key is missing or not
     * typed.
     */
    public String getString(String key) {

        TypedProperty v = findTypedProperty(key);
        if (v == null)
            return null;

        return v.getString();
    }

    public String[] getStringArray(String key) {

        TypedProperty v = findTypedProperty(key);
        if (v == null)
            return null;

        return v.getStringArray();
    }

    public PropertyGroup getGroup(String key) {

        NamedProperty v = properties.get(key);

        if (v == null)
            return null;
        else if (v instanceof PropertyGroup == false)
            return null;
        else return (PropertyGroup)v;
    }

    public PropertyList getList(String key) {
        NamedProperty v = properties.get(key);

        if (v == null)
            return null;
        else if (v instanceof PropertyList == false)
            return null;
        else return (PropertyList)v;
    }
}
