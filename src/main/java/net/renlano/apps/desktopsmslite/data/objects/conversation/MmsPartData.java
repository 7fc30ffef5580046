/*
 * Writes one MMS part into a PropertyGroup and tags it with a numeric part type: 0 for SmilPart, 1
 * for TextPart and 2 for BinaryPart. The tag decides how the Data key is filled: as a string for
 * the first two codes and as binary for the third. Each group also carries the part's id, content
 * type and location.
 */
package net.renlano.apps.desktopsmslite.data.objects.conversation;

import app.settings.PropertyGroup;
import app.settings.PropertyLoadException;
import app.settings.PropertyValueException;
import app.icl.data.IclDataBase;

import net.renlano.apps.desktopsmslite.model.BinaryPart;
import net.renlano.apps.desktopsmslite.model.MmsPart;
import net.renlano.apps.desktopsmslite.model.SmilPart;
import net.renlano.apps.desktopsmslite.model.TextPart;

public class MmsPartData extends IclDataBase {
    public static final String TYPE_NAME = "mms-part.data.dsms";

    private MmsPart part;

    private static final int VERSION_MAJOR = 1;
    private static final int VERSION_MINOR = 1;

    public MmsPartData() {
    }

    public MmsPartData(MmsPart part) {
        this.part = part;
    }

    @Override
    public String getKey() {
        return TYPE_NAME;
    }

    @Override
    public PropertyGroup createGroup() throws PropertyValueException {
        PropertyGroup group = super.createGroup();

        // The checks run in order and the last match wins, so a part that is an instance of
        // several of these classes gets the highest matching code; -1 remains only when none
        // match.
        int partId = -1;
        if (part instanceof SmilPart)
            partId = 0;
        if (part instanceof TextPart)
            partId = 1;
        if (part instanceof BinaryPart)
            partId = 2;

        // An unmatched part stops the save. With a null part every instanceof check fails, and
        // part.getClass() then throws NullPointerException.
        if (partId == -1)
            throw new PropertyValueException(
                    String.format("Unknown MMS part type object: %s", part.getClass())
            );

        group.putLong("PartId", part.getId());
        group.putInt("PartType", partId);
        group.putString("ContentType", part.getContentType());
        // PartName holds the part's location rather than a separate name.
        group.putString("PartName", part.getLocation());

        // Only the branch for the chosen code writes Data, so each group holds exactly one Data
        // value, and a reader must use PartType to tell its form.
        if (partId == 0) {
            group.putString("Data", ((SmilPart)part).getContent());
        }

        if (partId == 1) {
            group.putString("Data", ((TextPart)part).getText());
        }

        if (partId == 2) {
            group.putBinary("Data", ((BinaryPart)part).getData());
        }

        return group;
    }

    @Override
    public int getMajorVersion() {
        return VERSION_MAJOR;
    }

    @Override
    public int getMinorVersion() {
        return VERSION_MINOR;
    }

    @Override
    public void readFrom(PropertyGroup group) throws PropertyValueException, PropertyLoadException {
        throw new PropertyValueException("Set property values not implemented.");
    }
}
