/*
 * Reads contacts and their phone numbers from the Android contacts provider. The query methods
 * return open cursors that the caller must close. loadContact turns a cursor's current row into a
 * Contact, and loadPhoneNumbers then fills that Contact's phones. Both cursor queries match only
 * contacts that have a phone number.
 */
package net.renlano.apps.desktopsmslite.queries;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import net.renlano.apps.desktopsmslite.database.contacts.Contact;
import net.renlano.apps.desktopsmslite.database.contacts.PhoneNumber;

public class ContactQuery
{
	/**
	 * Matches the contact with this id only if it has a phone number; the cursor starts before its
	 * first row.
	 */
	public static Cursor queryContactWithPhone(Context context,long contactId)
	{
		final String selection = ContactsContract.Contacts._ID + " = ? " + " AND " + ContactsContract.Data.HAS_PHONE_NUMBER + " = ?";
		final String[] selectionArgs = new String[]{String.valueOf(contactId), "1"};

		return queryContacts(context, selection, selectionArgs, null);
	}

	/**
	 * Reads the id and lookup key from the cursor's current row, so the caller must first position
	 * the cursor on a row. It then queries again through the lookup URI and returns the values
	 * from that row, or null when nothing is found. Phones are not loaded here.
	 */
	public static Contact loadContact(Context context,Cursor contactCursor)
	{
		long id = contactCursor.getLong(contactCursor.getColumnIndex(ContactsContract.Contacts._ID));
		String lookupKey = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
		Uri lookupUri = ContactsContract.Contacts.getLookupUri(id, lookupKey);


		final String[] contactProjection = new String[]{
				ContactsContract.Contacts._ID,
				ContactsContract.Contacts.LOOKUP_KEY,
				ContactsContract.Contacts.DISPLAY_NAME_PRIMARY,
		};

		ContentResolver contentResolver = context.getContentResolver();
		try(Cursor c = contentResolver.query(lookupUri,contactProjection,null,null,null))
		{
			if(c != null)
			{
				if(c.moveToFirst())
				{
					String displayName = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME_PRIMARY));
					// The requeried row's key and id replace the values read from the caller's
					// cursor.
					lookupKey = c.getString(c.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
					id = c.getLong(c.getColumnIndex(ContactsContract.Contacts._ID));
					return new Contact(id, displayName, lookupKey);
				}
			}
		}
		return null;
	}

	/**
	 * Used by both contact queries; the projection includes _ID and LOOKUP_KEY, so loadContact can
	 * read any cursor this returns.
	 */
	private static Cursor queryContacts(Context context, String selection, String[] selectionArgs, String sort)
	{
		final String[] projection = new String[]{
				ContactsContract.Contacts._ID,
				ContactsContract.Contacts.LOOKUP_KEY,
				ContactsContract.Contacts.DISPLAY_NAME_PRIMARY,
				ContactsContract.Contacts.HAS_PHONE_NUMBER,
				ContactsContract.Contacts.LAST_TIME_CONTACTED
		};
		ContentResolver contentResolver = context.getContentResolver();
		return contentResolver.query(ContactsContract.Contacts.CONTENT_URI,projection,selection,selectionArgs,sort);
	}

	public static Cursor searchContactsByName(Context context,String searchQuery)
	{
		final String selection = ContactsContract.Contacts.DISPLAY_NAME_PRIMARY + " LIKE ? "
				+" AND " +
				ContactsContract.Data.HAS_PHONE_NUMBER + " = ?";

		// Wraps the query for a substring match: "ann" becomes "%ann%" and matches "Joanne"; a %
		// or _ in the query also acts as a wildcard.
		final String[] selectionArgs = new String[]{
				"%" + searchQuery + "%", "1"
		};

		// Sorts by name; contacts with the same name come out most recently contacted first.
		final String sort =
				ContactsContract.Contacts.DISPLAY_NAME_PRIMARY + " ASC, " + ContactsContract.Contacts.LAST_TIME_CONTACTED + " DESC";

		return queryContacts(context, selection, selectionArgs, sort);
	}

	/**
	 * Appends one PhoneNumber for each phone row with the contact's lookup key. Existing phones
	 * stay, so calling this twice adds each number twice. A null cursor or no rows leaves the
	 * contact unchanged.
	 */
	public static void loadPhoneNumbers(Context context,Contact contact)
	{
		final String selection = ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY + " = ?";
		final String[] selectionArgs = new String[]{contact.getLookupKey()};

		final String[] phoneProjection = new String[]{
			ContactsContract.CommonDataKinds.Phone.NUMBER,
			ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER,
			ContactsContract.CommonDataKinds.Phone.TYPE,
			ContactsContract.CommonDataKinds.Phone.IS_PRIMARY,
			ContactsContract.CommonDataKinds.Phone.LABEL
		};

		ContentResolver contentResolver = context.getContentResolver();
		try(Cursor phoneNumbersCursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, phoneProjection, selection,selectionArgs,null))
		{
			if(phoneNumbersCursor != null)
			{
				if(phoneNumbersCursor.moveToFirst())
				{
					do
					{
						String number = phoneNumbersCursor.getString(phoneNumbersCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
						String normalizedNumber = phoneNumbersCursor.getString(phoneNumbersCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER));
						int type = phoneNumbersCursor.getInt(phoneNumbersCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));

						String label = null;
						if (type == ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM)
						{
							label = phoneNumbersCursor.getString(phoneNumbersCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL));
						}

						// Any value other than 1 counts as not primary.
						boolean primary = phoneNumbersCursor.getInt(phoneNumbersCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.IS_PRIMARY)) == 1;

						PhoneNumber phoneNumber = new PhoneNumber(number, normalizedNumber, type, label, primary);

						contact.addPhone(phoneNumber);

					}while (phoneNumbersCursor.moveToNext());
				}
			}
		}
	}
}
