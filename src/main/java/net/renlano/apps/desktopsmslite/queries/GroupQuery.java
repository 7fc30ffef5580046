/*
 * Reads contact groups and group memberships from the Android contacts provider. searchGroups and
 * queryGroupById share one summary query whose columns match what groupFromCursor reads, so their
 * rows can be turned into ContactGroup objects. queryGroupMemberships returns data rows that link
 * contacts to a group. The caller must close every returned cursor.
 */
package net.renlano.apps.desktopsmslite.queries;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import net.renlano.apps.desktopsmslite.database.contacts.ContactGroup;

import java.util.ArrayList;
import java.util.List;

public class GroupQuery
{
	/**
	 * Builds a group from the cursor's current row, so the caller must move the cursor to a row
	 * first. A null cursor gives null, and visibility is true only when the column holds 1.
	 */
	public static ContactGroup groupFromCursor(Cursor groupsCursor)
	{
		if(groupsCursor != null)
		{
			long id = groupsCursor.getLong(groupsCursor.getColumnIndex(ContactsContract.Groups._ID));
			String accountType = groupsCursor.getString(groupsCursor.getColumnIndex(ContactsContract.Groups.ACCOUNT_TYPE));
			String accountName = groupsCursor.getString(groupsCursor.getColumnIndex(ContactsContract.Groups.ACCOUNT_NAME));
			String title = groupsCursor.getString(groupsCursor.getColumnIndex(ContactsContract.Groups.TITLE));
			int summaryCount = groupsCursor.getInt(groupsCursor.getColumnIndex(ContactsContract.Groups.SUMMARY_COUNT));
			int summaryPhones = groupsCursor.getInt(groupsCursor.getColumnIndex(ContactsContract.Groups.SUMMARY_WITH_PHONES));
			boolean groupVisible = groupsCursor.getInt(groupsCursor.getColumnIndex(ContactsContract.Groups.GROUP_VISIBLE)) == 1;
			return new ContactGroup(id,accountType,accountName,title,summaryCount,summaryPhones,groupVisible);
		}
		return null;
	}

	/**
	 * Selects this group from the summary table, so the row also carries the member counts.
	 */
	public static Cursor queryGroupById(Context context, long groupId)
	{
		final String sel = ContactsContract.Groups._ID + " = ?";
		final String[] selArgs = new String[]{String.valueOf(groupId)};

		return queryGroupSummaries(context, sel, selArgs, null);
	}

	/**
	 * Queries the generic data table, where each membership is one row. Without the MIME type
	 * filter, other kinds of data whose shared column equals the id would match too.
	 */
	public static Cursor queryGroupMemberships(Context context, long groupId)
	{
		final String[] projection = {ContactsContract.Data._ID, ContactsContract.CommonDataKinds.GroupMembership.RAW_CONTACT_ID,ContactsContract.CommonDataKinds.GroupMembership.CONTACT_ID,ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID};

		// The id is matched against the group row id of the membership rows
		final String selection = ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";

		List<String> selectionArgsList = new ArrayList<>();
		selectionArgsList.add(String.valueOf(groupId));
		selectionArgsList.add(ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE);

		final String[] selectionArgs = selectionArgsList.toArray(new String[0]);

		ContentResolver contentResolver = context.getContentResolver();
		return contentResolver.query(ContactsContract.Data.CONTENT_URI,projection,selection,selectionArgs,null);
	}

	/**
	 * A null or blank query lists every group that has an account name. Otherwise the title must
	 * contain the query, so "work" becomes "%work%". The trim only decides whether the query is
	 * blank, so " work" searches "% work%" with the space kept.
	 */
	public static Cursor searchGroups(Context context,String searchQuery)
	{
		String selection =
				ContactsContract.Groups.ACCOUNT_NAME + " NOT NULL AND " +
				ContactsContract.Groups.ACCOUNT_NAME + " NOT NULL";

		String[] selectionArgs = null;

		if(searchQuery != null && !searchQuery.trim().equals(""))
		{
			final String nameFilter = ContactsContract.Groups.TITLE + " LIKE ?";

			selection = selection + " AND " + nameFilter;

			selectionArgs = new String[]{
					"%" + searchQuery + "%"
			};
		}

		final String sort = ContactsContract.Groups.TITLE + " ASC";

		return queryGroupSummaries(context, selection, selectionArgs, sort);
	}

	/**
	 * Uses the summary URI, which adds the member count and with-phones count columns to each
	 * group row.
	 */
	private static Cursor queryGroupSummaries(Context context, String whereClause, String[] selectionArgs, String sort)
	{
		final String[] projection = new String[]{
				ContactsContract.Groups._ID,
				ContactsContract.Groups.ACCOUNT_TYPE,
				ContactsContract.Groups.ACCOUNT_NAME,
				ContactsContract.Groups.TITLE,
				ContactsContract.Groups.GROUP_VISIBLE,
				ContactsContract.Groups.SUMMARY_COUNT,
				ContactsContract.Groups.SUMMARY_WITH_PHONES
		};
		ContentResolver contentResolver = context.getContentResolver();
		return contentResolver.query(ContactsContract.Groups.CONTENT_SUMMARY_URI,projection,whereClause,selectionArgs,sort);
	}
}
