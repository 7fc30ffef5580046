package net.renlano.apps.desktopsmslite.database.sms;

import java.util.Date;

/**
 * Plain holder for one SMS message. The no-arg constructor leaves date, address, body and subject
 * null and the numbers 0. Every field can be changed through its setter.
 */
public class Message
{
	private long id;
	private String address;
	private Date date;
	private long threadId;
	private int type;
	private String body;
	private int status;
	private String subject;

	public Message(){}

	public Message(long id, String address, Date date, long threadId, int type, String body, int status, String subject)
	{
		this.id = id;
		this.address = address;
		this.date = date;
		this.threadId = threadId;
		this.type = type;
		this.body = body;
		this.status = status;
		this.subject = subject;
	}

	public String getBody()
	{
		return body;
	}

	public String getSubject()
	{
		return subject;
	}

	public int getStatus()
	{
		return status;
	}

	public Date getDate()
	{
		return date;
	}

	public long getThreadId()
	{
		return threadId;
	}

	public long getId()
	{
		return id;
	}

	public String getAddress()
	{
		return address;
	}

	public int getType()
	{
		return type;
	}

	public void setBody(String body)
	{
		this.body = body;
	}

	public void setSubject(String subject)
	{
		this.subject = subject;
	}

	public void setStatus(int status)
	{
		this.status = status;
	}

	public void setDate(Date date)
	{
		this.date = date;
	}

	public void setThreadId(long threadId)
	{
		this.threadId = threadId;
	}

	public void setId(long id)
	{
		this.id = id;
	}

	public void setAddress(String address)
	{
		this.address = address;
	}

	public void setType(int type)
	{
		this.type = type;
	}
}
