/*
 * One phone number of a contact as read by ContactQuery.loadPhoneNumbers: the raw and normalized
 * forms, a type code, an optional label and the primary flag.
 */
package net.renlano.apps.desktopsmslite.database.contacts;

public class PhoneNumber extends PhoneEntry
{
	private String number;
	private String normalizedNumber;
	/**
	 * Type code taken from the contacts provider's phone type column.
	 */
	private int type;
	/**
	 * When built by loadPhoneNumbers, this is set only for the custom type and is null for every
	 * other type.
	 */
	private String label;
	/**
	 * True only when the provider's primary column held 1.
	 */
	private boolean primary;

	public PhoneNumber(String number, String normalizedNumber, int type, String label, boolean primary)
	{
		super();

		this.normalizedNumber = normalizedNumber;
		this.type = type;
		this.label = label;
		this.primary = primary;
		this.number = number;
	}

	public String getLabel()
	{
		return label;
	}

	public boolean isPrimary()
	{
		return primary;
	}

	public String getNormalizedNumber()
	{
		return normalizedNumber;
	}

	public String getNumber()
	{
		return number;
	}

	public int getType()
	{
		return type;
	}

	public void setLabel(String label)
	{
		this.label = label;
	}

	public void setPrimary(boolean primary)
	{
		this.primary = primary;
	}

	public void setNormalizedNumber(String normalizedNumber)
	{
		this.normalizedNumber = normalizedNumber;
	}

	public void setNumber(String number)
	{
		this.number = number;
	}

	public void setType(int type)
	{
		this.type = type;
	}
}
