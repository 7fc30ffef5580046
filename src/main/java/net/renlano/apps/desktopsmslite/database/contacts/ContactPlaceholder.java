/*
 * Declares an empty class with no fields or methods.
 */
package net.renlano.apps.desktopsmslite.database.contacts;

public class ContactPlaceholder
{
}
