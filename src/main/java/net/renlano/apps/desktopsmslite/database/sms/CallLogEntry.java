/*
 * Mutable holder for one call log row. It is filled either all at once by the eight-argument
 * constructor, as CallLogMapper does, or field by field through the setters after the no-arg
 * constructor.
 */
package net.renlano.apps.desktopsmslite.database.sms;

import java.util.Date;

/**
 * Plain holder for one call log entry. The no-arg constructor leaves date, number, cached name and
 * cached number label null and the numbers 0. Every field can be changed through its setter.
 */
public class CallLogEntry
{
	/**
	 * The call log row id. CallLogMapper orders rows by it and keeps the largest one as the point
	 * to resume from.
	 */
	private long id;
	private String number;
	/**
	 * The Date object is stored and returned as the same reference, so a caller who changes it
	 * changes this entry too.
	 */
	private Date date;
	private long duration;
	/**
	 * The raw TYPE code from the call log, kept as an int and not mapped to anything here.
	 */
	private int type;
	private String cachedName;
	/**
	 * The raw CACHED_NUMBER_TYPE code. It stays 0 after the no-arg constructor until it is set.
	 */
	private int cachedNumberType;
	private String cachedNumberLabel;

	public CallLogEntry(){}

	public CallLogEntry(long id, String number, Date date, long duration, int type, String cachedName, int cachedNumberType, String cachedNumberLabel)
	{
		this.id = id;
		this.number = number;
		this.date = date;
		this.duration = duration;
		this.type = type;
		this.cachedName = cachedName;
		this.cachedNumberType = cachedNumberType;
		this.cachedNumberLabel = cachedNumberLabel;
	}

	public String getCachedName()
	{
		return cachedName;
	}

	public String getCachedNumberLabel()
	{
		return cachedNumberLabel;
	}

	public int getCachedNumberType()
	{
		return cachedNumberType;
	}

	public Date getDate()
	{
		return date;
	}

	public long getDuration()
	{
		return duration;
	}

	public long getId()
	{
		return id;
	}

	public String getNumber()
	{
		return number;
	}

	public int getType()
	{
		return type;
	}

	public void setCachedName(String cachedName)
	{
		this.cachedName = cachedName;
	}

	public void setCachedNumberLabel(String cachedNumberLabel)
	{
		this.cachedNumberLabel = cachedNumberLabel;
	}

	public void setCachedNumberType(int cachedNumberType)
	{
		this.cachedNumberType = cachedNumberType;
	}

	public void setDate(Date date)
	{
		this.date = date;
	}

	public void setDuration(long duration)
	{
		this.duration = duration;
	}

	public void setId(long id)
	{
		this.id = id;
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
