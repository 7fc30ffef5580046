/*
 * Holds one contact group row: its id, account type and name, title, a visibility flag and two
 * member counts. GroupQuery.groupFromCursor fills it from a group summary cursor, and each field
 * can be changed afterwards through its setter.
 */
package net.renlano.apps.desktopsmslite.database.contacts;

public class ContactGroup
{
	private long id;
	private String accountType;
	private String accountName;
	private String title;
	private boolean groupVisible;
	/**
	 * Number of members in the group, read from the provider's summary count column.
	 */
	private int summaryCount;
	/**
	 * Number of members that have a phone number, read from the summary-with-phones column.
	 */
	private int summaryPhones;

	public ContactGroup()
	{

	}

	/**
	 * The two counts come before the visibility flag here, which differs from the field order, so
	 * check the argument order at call sites.
	 */
	public ContactGroup(long id, String accountType, String accountName, String title, int summaryCount, int summaryPhones, boolean groupVisible)
	{
		this.id = id;
		this.accountType = accountType;
		this.accountName = accountName;
		this.title = title;
		this.summaryCount = summaryCount;
		this.summaryPhones = summaryPhones;
		this.groupVisible = groupVisible;
	}

	public String getAccountName()
	{
		return accountName;
	}

	public String getAccountType()
	{
		return accountType;
	}

	public boolean isGroupVisible()
	{
		return groupVisible;
	}

	public long getId()
	{
		return id;
	}

	public int getSummaryCount()
	{
		return summaryCount;
	}

	public int getSummaryPhones()
	{
		return summaryPhones;
	}

	public String getTitle()
	{
		return title;
	}

	public void setAccountName(String accountName)
	{
		this.accountName = accountName;
	}

	public void setAccountType(String accountType)
	{
		this.accountType = accountType;
	}

	public void setGroupVisible(boolean groupVisible)
	{
		this.groupVisible = groupVisible;
	}

	public void setId(long id)
	{
		this.id = id;
	}

	public void setSummaryCount(int summaryCount)
	{
		this.summaryCount = summaryCount;
	}

	public void setSummaryPhones(int summaryPhones)
	{
		this.summaryPhones = summaryPhones;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}
}
