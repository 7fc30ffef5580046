/*
 * Base for every settings entry, holding the fixed name the entry was created with.
 */
package app.settings;

public abstract class NamedProperty {

    private final String name;

    protected NamedProperty(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
