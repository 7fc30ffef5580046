/*
 * Turns a phone database entry into a contact item serializer. Only a PhoneNumber entry gets a
 * PhoneContactItemData; any other entry, and null (since instanceof is false for null), yields
 * null, so callers must check the result.
 */
package net.renlano.apps.desktopsmslite.data.objects.contacts.factory;

import app.settings.SerializationException;

import net.renlano.apps.desktopsmslite.data.contacts.ContactItemData;
import net.renlano.apps.desktopsmslite.data.contacts.PhoneContactItemData;
import net.renlano.apps.desktopsmslite.database.contacts.PhoneEntry;
import net.renlano.apps.desktopsmslite.database.contacts.PhoneNumber;

public class DataObjectFactory {
    public static ContactItemData createItem(PhoneEntry phoneEntry) throws SerializationException {
        if (phoneEntry instanceof PhoneNumber) {
            return new PhoneContactItemData(phoneEntry);
        }
        return null;
    }
}
