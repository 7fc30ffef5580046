/*
 * Result base that adds a list of IclDataBase payloads to the status, message and source guid of
 * IclCommandResult. createGroup writes the items into a list named getKey() plus "-data". readFrom
 * rebuilds them from that list, so the key must be the same on both sides. addData adds items and
 * getData returns a read-only view.
 */
package icl;

import app.settings.NamedProperty;
import app.settings.PropertyGroup;
import app.settings.PropertyList;
import app.settings.PropertyValueException;
import app.settings.SerializerProperty;
import app.icl.data.IclDataBase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public abstract class IclDataCommandResult<TData extends IclDataBase> extends IclCommandResult {

    /**
     * Grows only through addData and readFrom; nothing in this class removes items.
     */
    private final List<TData> data = new ArrayList<>();

    public IclDataCommandResult() {
    }

    @Override
    public PropertyGroup createGroup()
            throws PropertyValueException {
        final PropertyGroup result = super.createGroup();
        // An empty list writes no list at all, and readFrom treats the missing list as no data, so
        // both cases read back empty.
        if (data.size() > 0) {
            final PropertyList dataList = new PropertyList(getKey() + "-data");
            result.putList(dataList);

            for (final TData p : data) {
                dataList.addSerializer(p);
            }
        }
        return result;
    }

    public IclDataCommandResult(String sourceCommandGuid) {
        // This constructor passes null as the message, unlike the two-argument base constructor,
        // which passes an empty string.
        super(sourceCommandGuid, STATUS_OK, null);
    }

    public IclDataCommandResult(String sourceCommandGuid, int statusCode) {
        super(sourceCommandGuid, statusCode, null);
    }

    public IclDataCommandResult(String sourceCommandGuid, int statusCode, String message) {
        super(sourceCommandGuid, statusCode, message);
    }

    public void addData(TData d) {
        data.add(d);
    }


    public Collection<TData> getData() {
        return Collections.unmodifiableCollection(data);
    }


    @Override
    public void readFrom(PropertyGroup root)
            throws PropertyValueException {
        // Appends to data without clearing it, so reading into an instance that already holds
        // items keeps them in front.
        super.readFrom(root);

        final PropertyList dataList = root.getList(getKey() + "-data");
        if (dataList == null) {
            return;
        }

        for (final NamedProperty property : dataList.getItems()) {
            // Any item that is not a SerializerProperty stops the read, and the message names its
            // name and class.
            if (!(property instanceof SerializerProperty)) {
                throw new PropertyValueException("Unexpected instance of data object, Name: '" +
                        property.getName() +
                        "', instance: '" +
                        property.getClass() +
                        "'.");
            }
            final SerializerProperty p = (SerializerProperty) property;

            // Under erasure this cast checks only the IclDataBase bound, so a wrong subtype fails
            // later, where it is used as TData.
            data.add((TData) p.getSerializer());
        }
    }
}
