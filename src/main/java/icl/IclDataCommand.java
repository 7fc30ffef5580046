/*
 * Command base that carries a list of IclDataBase payloads along with the command fields. addData
 * fills the list before sending. createGroup writes the items into a nested list named after the
 * key, and readFrom turns that list back into data on the receiving side. getData gives callers a
 * read-only view.
 */
package icl;

import app.settings.PropertyGroup;
import app.settings.PropertyList;
import app.settings.PropertyValueException;
import app.settings.SerializerProperty;
import app.icl.data.IclDataBase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public abstract class IclDataCommand<TData extends IclDataBase> extends IclCommand {

    protected static final String DATA_FILE_NAME = "data.cmd.icl";

    /**
     * Only addData and readFrom add to this list, and neither ever removes an item.
     */
    private final List<TData> data = new ArrayList<>();

    @Override
    public PropertyGroup createGroup()
            throws PropertyValueException {
        final PropertyGroup result = super.createGroup();
        // An empty data list writes no list at all, and readFrom treats the missing list as no
        // data.
        if (data.size() > 0) {
            // The list name is getKey() plus "-data", so readFrom finds the list only if getKey
            // returns the same value when writing and reading.
            final PropertyList list = new PropertyList(getKey() + "-data");
            result.putList(list);

            for (final TData p : data) {
                list.addSerializer(p);
            }
        }
        return result;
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
        // readFrom appends items and does not clear data first, so entries already present stay
        // ahead of the ones read here.
        super.readFrom(root);

        final PropertyList list = root.getList(getKey() + "-data");
        if (list == null) {
            return;
        }

        for (final SerializerProperty p : list.getItems()) {
            // A null item fails the whole read instead of being skipped.
            if (p == null) {
                throw new PropertyValueException("Unexpected instance of data object, list: '" +
                        list.getName() +
                        "', instance: 'null'.");
            }
            // Under erasure the cast checks only the IclDataBase bound: a serializer of another
            // IclDataBase subtype passes here and fails later, when a caller uses it as TData.
            data.add((TData) p.getSerializer());
        }
    }
}
