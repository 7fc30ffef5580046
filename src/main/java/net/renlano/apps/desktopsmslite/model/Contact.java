/*
 * Mutable holder for a contact's id, display name and phone number. The constructor sets all
 * three, and setters can change them later; Conversation keeps an array of these.
 */
package net.renlano.apps.desktopsmslite.model;

public class Contact {
    private long id;
    private String name;
    private String number;

    public Contact(long id, String name, String number) {
        this.id = id;
        this.name = name;
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public long getId() {
        return id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setId(long id) {
        this.id = id;
    }
}
