/*
 * Stores one setting value as text together with a ValueType tag set by the constructor that built
 * it. Numbers use String.valueOf and booleans become "1" or "0". Dates become the DateTicks tick
 * count and the time zone offset joined by '|'. String arrays become each element followed by
 * CRLF. The getters parse that text back on demand, throwing PropertyValueException for numbers or
 * dates that do not parse; they do not consult the tag, so any getter may be used on any value.
 */
package app.settings;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import net.renlano.apps.desktopsmslite.util.DateTicks;

public class TypedProperty extends NamedProperty {

    /**
     * Records which constructor built the value; getType is the only member that reads it.
     */
    public enum ValueType {
        String,
        Int,
        Long,
        Boolean,
        Double,
        Date,
        StringArray;
    }

    /**
     * Never parsed at construction. It is null only when the String constructor receives null, and
     * then every getter returns null.
     */
    private final String value;
    private final ValueType type;

    /**
     * Double text uses Java's own format: 0.1 becomes "0.1" and 1e20 becomes "1.0E20", and
     * parseDouble reads both back exactly.
     */
    public TypedProperty(String name, double value) {
        super(name);

        this.value = String.valueOf(value);
        this.type = ValueType.Double;
    }

    public TypedProperty(String name, int value) {
        super(name);

        this.value = String.valueOf(value);
        this.type = ValueType.Int;
    }

    public TypedProperty(String name, long value) {
        super(name);

        this.value = String.valueOf(value);
        this.type = ValueType.Long;
    }

    public TypedProperty(String name, String value) {
        super(name);

        this.value = value;
        this.type = ValueType.String;
    }

    public TypedProperty(String name, Date value) {
        super(name);

        // The time zone offset is stored together with the ticks
        // and used to adjust the date again when loading.
        long timeZoneOffset = this.getTimeZoneOffset(value);
        // For a date taken while the default zone is one hour ahead of UTC, the part after '|' is
        // 3600000.
        this.value = String.format("%s|%s",
                                    String.valueOf(DateTicks.toTicks(value)),
                                    String.valueOf(timeZoneOffset));
        this.type = ValueType.Date;
    }

    public TypedProperty(String name, boolean value) {
        super(name);

        this.value = value ? "1" : "0";
        this.type = ValueType.Boolean;
    }

    public TypedProperty(String name, String[] value) {
        super(name);

        StringBuilder builder = new StringBuilder();
        // Every element, including the last, is followed by "\r\n", a separator that
        // getStringArray splits on.
        for(String s : value)
            builder.append(s + "\r\n");

        this.value = builder.toString();
        this.type = ValueType.StringArray;
    }

    /**
     * Returns the offset in milliseconds of the default time zone of a new GregorianCalendar at
     * that instant, so it depends on the device's zone setting and on daylight saving at that
     * date.
     */
    private long getTimeZoneOffset(Date date) {

        Calendar cal = new GregorianCalendar();
        cal.setTime(date);
        TimeZone zone = cal.getTimeZone();

        return zone.getOffset(cal.getTimeInMillis());
    }

    /**
     * Any text other than "1", including "true", reads as false.
     */
    public Boolean getBoolean() {

        if (this.value == null)
            return null;
        else return this.value.equals("1");
    }

    /**
     * Rebuilds the instant from the ticks, then shifts it by the saved offset minus the offset now
     * in effect for that instant. Saved 3600000 and current 7200000 give an adjustment of
     * -3600000, which moves the result one hour earlier so the local wall-clock time stays the
     * same. A missing '|', a non-numeric part or any other failure becomes a
     * PropertyValueException.
     */
    public Date getDate() throws PropertyValueException {

        if (this.value == null)
            return null;

        try {

            String[] v = this.value.split("\\|");

            long ticks = Long.parseLong(v[0]);
            Date date = DateTicks.toDate(ticks);
            long currentOffset = getTimeZoneOffset(date);
            long savedOffset = Long.parseLong(v[1]);

            long adjust = savedOffset - currentOffset;

            return new Date(date.getTime() + adjust);

        } catch(Exception e) {
            throw new PropertyValueException(
                    String.format("Failed to parse property value '%s' as date.", value));
        }
    }

    public Double getDouble() throws PropertyValueException {

        if (this.value == null)
            return null;

        try {
            return Double.parseDouble(this.value);
        } catch(Exception e) {
            throw new PropertyValueException(
                    String.format("Failed to parse property value '%s' as double.", value));
        }
    }

    /**
     * Text outside the int range, such as 3000000000 written by the long constructor, fails
     * parseInt and throws.
     */
    public Integer getInt() throws PropertyValueException {

        if (this.value == null)
            return null;

        try {
            return Integer.parseInt(this.value);
        } catch(Exception e) {
            throw new PropertyValueException(
                    String.format("Failed to parse property value '%s' as int.", value));
        }
    }

    public Long getLong() throws PropertyValueException {

        if (this.value == null)
            return null;

        try {
            return Long.parseLong(this.value);
        } catch(Exception e) {
            throw new PropertyValueException(
                    String.format("Failed to parse property value '%s' as int.", value));
        }
    }

    public String getString(){
        return this.value;
    }

    /**
     * An element that itself contains a line break comes back as several elements.
     */
    public String[] getStringArray() {

        if (this.value == null)
            return null;

        List<String> arr = new ArrayList<>();
        // Split on "\r\n" or a bare "\n", whichever line ends the sender used. String.split drops
        // trailing empty strings, so the final separator does not add an empty element.
        Collections.addAll(arr, this.value.split("\r?\n"));

        return arr.toArray(new String[0]);
    }

    public ValueType getType(){
        return this.type;
    }
}
