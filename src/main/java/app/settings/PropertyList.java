/*
 * Keeps an ordered list of serializers for storage as one entry of a PropertyGroup, wrapping each
 * in a SerializerProperty named by that serializer's own key.
 */
package app.settings;

import java.util.ArrayList;
import java.util.List;

public class PropertyList extends NamedProperty {

    private List<SerializerProperty> items;

    public PropertyList(String name) {
        super(name);

        items = new ArrayList<>();
    }

    /**
     * Duplicates are kept: two serializers with the same key become two items.
     */
    public void addSerializer(Serializer item) {
        items.add(new SerializerProperty(item.getKey(), item));
    }

    public SerializerProperty[] getItems() {

        return items.toArray(
                new SerializerProperty[
                        items.size()]);
    }

    public int getSize(){
        return items.size();
    }
}
