/*
 * Reply to HelloCommand, serialized under its own key. createGroup writes the base status fields,
 * then the device guid, name, app version and any parameters as a "Parameters" list. readFrom
 * reads them back under the same keys and defaults.
 */
package icl.hello;

import app.settings.PropertyGroup;
import app.settings.PropertyList;
import app.settings.PropertyValueException;
import app.settings.SerializerProperty;
import icl.IclCommandResult;
import app.icl.data.CommandStatistics;
import app.icl.data.KeyValue;
import app.icl.data.param.KeyValueParam;

/**
 * Reply to HelloCommand with the same device and version fields but no pair-request flag. The
 * fields are filled through setters or readFrom.
 */
public class HelloCommandResult extends IclCommandResult {
    /**
     * This key is different from HelloCommand's, so a reply and a command are stored under
     * separate names.
     */
    public static final String RESULT_FILE_NAME = "result.hello.icl";
    private final static int MAJOR_VERSION = 1;
    private final static int MINOR_VERSION = 1;

    /**
     * These codes 500 to 505 add reasons for refusing a hello to the base codes 0, -1, -2 and 100.
     */
    public final static int STATUS_DEVICE_NOT_REGISTERED = 500;
    public final static int STATUS_DEVICE_BLOCKED = 501;
    public final static int STATUS_PAIR_REQUEST_REFUSED = 502;
    public final static int STATUS_PAIR_REQUEST_BUSY = 503;
    public final static int STATUS_PAIRING_NOT_AVAILABLE = 504;
    public final static int STATUS_CONNECTION_TYPE_MISMATCH = 505;

    private String deviceGuid;
    private String deviceName;
    /**
     * -1 marks an unknown version, matching the default that readFrom reads.
     */
    private int appMajorVersion = -1;
    private int appMinorVersion = -1;

    /**
     * This must not be null, because createGroup and readFrom use it without a check.
     */
    private CommandStatistics parameters = new CommandStatistics();

    /**
     * A result built with no arguments keeps the base defaults until readFrom fills it.
     */
    public HelloCommandResult() {
    }

    public HelloCommandResult(String sourceCommandGuid, int statusCode, String message) {
        super(sourceCommandGuid, statusCode, message);
    }

    @Override
    public String getKey() {
        return RESULT_FILE_NAME;
    }

    @Override
    public PropertyGroup createGroup()
            throws PropertyValueException {
        PropertyGroup result = super.createGroup();
        result.putString("DeviceGuid", deviceGuid);
        result.putString("DeviceName", deviceName);
        // A version that was never set is written as -1.
        result.putInt("AppMajorVersion", appMajorVersion);
        result.putInt("AppMinorVersion", appMinorVersion);

        // No parameters means no Parameters list is written. readFrom then leaves parameters empty.
        if (parameters.size() == 0) {
            return result;
        }

        PropertyList list = new PropertyList("Parameters");
        result.putList(list);

        for (KeyValue p : parameters.values()) {
            // Each entry is wrapped in a KeyValueParam, and readFrom unwraps it with getEntry.
            KeyValueParam entry = new KeyValueParam(p);
            list.addSerializer(entry);
        }

        return result;
    }

    @Override
    public int getMajorVersion() {
        return MAJOR_VERSION;
    }

    @Override
    public int getMinorVersion() {
        return MINOR_VERSION;
    }

    @Override
    public void readFrom(PropertyGroup group)
            throws PropertyValueException {
        super.readFrom(group);

        deviceGuid = group.getString("DeviceGuid");
        deviceName = group.getString("DeviceName");
        // Missing versions read as -1, the same as the field initializers.
        appMajorVersion = group.getInt("AppMajorVersion", -1);
        appMinorVersion = group.getInt("AppMinorVersion", -1);

        // setParameters stores the caller's object itself, so readFrom clears and refills that
        // same object.
        parameters.clear();
        PropertyList list = group.getList("Parameters");
        if (list == null) {
            return;
        }

        for (SerializerProperty p : list.getItems()) {
            // Each item must hold a KeyValueParam, or this cast throws
            // ClassCastException.
            KeyValueParam serializer = (KeyValueParam) p.getSerializer();
            parameters.addEntry(serializer.getEntry());
        }
    }

    public String getDeviceGuid() {
        return deviceGuid;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setAppMajorVersion(int appMajorVersion) {
        this.appMajorVersion = appMajorVersion;
    }

    public void setAppMinorVersion(int appMinorVersion) {
        this.appMinorVersion = appMinorVersion;
    }

    public void setDeviceGuid(String deviceGuid) {
        this.deviceGuid = deviceGuid;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setParameters(CommandStatistics parameters) {
        // Stores the reference as is; later changes the caller makes to this object show up in
        // createGroup.
        this.parameters = parameters;
    }
}
