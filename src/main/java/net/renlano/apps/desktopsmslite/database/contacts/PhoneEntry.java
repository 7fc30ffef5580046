/*
 * Abstract base without state, so a Contact can hold any phone entry subtype.
 */
package net.renlano.apps.desktopsmslite.database.contacts;

public abstract class PhoneEntry
{
	public PhoneEntry(){}
}
