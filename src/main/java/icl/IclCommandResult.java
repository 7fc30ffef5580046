/*
 * Base for command replies. It links a result to its command through the source command guid and
 * adds an integer status code and a message. createGroup writes these three values under fixed
 * keys next to the guid from IclGuidBase, and readFrom reads the same keys back, so the two
 * methods must change together. Concrete results supply getKey and the version numbers.
 */
package icl;

import app.settings.PropertyGroup;
import app.settings.PropertyValueException;

public abstract class IclCommandResult extends IclGuidBase {

    public static final String NAME = "IclCommandResult";

    public static final int STATUS_OK = 0;
    public static final int STATUS_FAILED = -1;
    /**
     * Failure and cancellation use negative codes, and progress uses 100; subclasses may define
     * further codes.
     */
    public static final int STATUS_CANCELLED = -2;
    public static final int STATUS_PROGRESS = 100;

    /**
     * Set to the guid of the command this result answers; HelloCommand passes its own getGuid()
     * here.
     */
    private String sourceCommandGuid;
    private int statusCode;
    private String message;

    /**
     * Status starts at 0, which equals STATUS_OK, until a constructor or readFrom sets it.
     */
    protected IclCommandResult() {
    }

    @Override
    public PropertyGroup createGroup()
            throws PropertyValueException {
        PropertyGroup result = super.createGroup();

        result.putString("SourceCommandGuid", sourceCommandGuid);
        result.putInt("StatusCode", statusCode);
        result.putString("Message", message);

        return result;
    }

    protected IclCommandResult(String sourceCommandGuid) {
        // Chains to the three-argument constructor, so the result has STATUS_OK and an empty
        // message rather than null.
        this(sourceCommandGuid, STATUS_OK);
    }

    protected IclCommandResult(String sourceCommandGuid, int statusCode) {
        this(sourceCommandGuid, statusCode, "");
    }

    protected IclCommandResult(String sourceCommandGuid, int statusCode, String message) {
        this.sourceCommandGuid = sourceCommandGuid;
        this.statusCode = statusCode;
        this.message = message;
    }

    @Override
    public String getTypeName() {
        return NAME;
    }

    public String getMessage() {
        return message;
    }

    public String getSourceCommandGuid() {
        return sourceCommandGuid;
    }

    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public void readFrom(PropertyGroup group)
            throws PropertyValueException {
        super.readFrom(group);

        // A group without StatusCode reads as STATUS_OK, so a missing code looks the same as
        // success.
        statusCode = group.getInt("StatusCode", STATUS_OK);
        message = group.getString("Message");

        sourceCommandGuid = group.getString("SourceCommandGuid");
    }
}
