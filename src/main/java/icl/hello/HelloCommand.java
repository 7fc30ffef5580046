/*
 * Greeting command that carries the device guid and name, the app version, a pair-request flag and
 * key-value parameters. createGroup writes these fields under fixed keys and readFrom reads the
 * same keys back, so both lists of keys must match. execute returns a HelloCommandResult that
 * holds this command's guid and STATUS_OK; the device and version fields of that result are left
 * at their defaults. The command is single-instance and runs in ReportAlreadyRunning mode.
 */
package icl.hello;

import app.connection.service.CommandExecutionContext;
import app.settings.PropertyGroup;
import app.settings.PropertyList;
import app.settings.PropertyValueException;
import app.settings.SerializerProperty;
import icl.ExecutionMode;
import icl.IclCommand;
import icl.IclCommandResult;
import app.icl.data.CommandStatistics;
import app.icl.data.KeyValue;
import app.icl.data.param.KeyValueParam;

public class HelloCommand extends IclCommand {

    public static final String FILE_NAME = "hello.icl";
    /**
     * This is the serialization version (1.1) of the command format, separate from the app version
     * fields.
     */
    private final static int MAJOR_VERSION = 1;
    private final static int MINOR_VERSION = 1;

    private String deviceGuid;
    private String deviceName;
    private int appMajorVersion;
    private int appMinorVersion;
    private boolean pairRequest;
    /**
     * The field is final, so readFrom clears and refills this object instead of replacing it.
     */
    private final CommandStatistics parameters = new CommandStatistics();

    @Override
    public String getKey() {
        return FILE_NAME;
    }

    @Override
    public PropertyGroup createGroup()
            throws PropertyValueException {
        PropertyGroup result = super.createGroup();
        result.putString("DeviceGuid", deviceGuid);
        result.putString("DeviceName", deviceName);
        result.putInt("AppMajorVersion", appMajorVersion);
        result.putInt("AppMinorVersion", appMinorVersion);
        result.putBoolean("IsPairRequest", pairRequest);

        // No parameters means no Parameters list is written. readFrom then leaves parameters empty.
        if (parameters.size() == 0) {
            return result;
        }

        PropertyList list = new PropertyList("Parameters");
        result.putList(list);

        for (KeyValue p : parameters.values()) {
            // Each KeyValue is wrapped in a KeyValueParam so that the list holds serializers, and
            // readFrom unwraps it with getEntry.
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
        // A missing version reads as -1, so callers can tell "unknown" from a real version 0.
        appMajorVersion = group.getInt("AppMajorVersion", -1);
        appMinorVersion = group.getInt("AppMinorVersion", -1);
        pairRequest = group.getBoolean("IsPairRequest", false);

        // Clearing first means a repeated readFrom replaces the parameters instead of adding to
        // them.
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

    @Override
    public IclCommandResult execute(CommandExecutionContext executionContext) {
        // The context is not used. The result has a null message and no device or version values,
        // so its versions stay at -1.
        return new HelloCommandResult(getGuid(),
                IclCommandResult.STATUS_OK,
                null);
    }

    @Override
    public ExecutionMode getExecutionMode() {
        return ExecutionMode.ReportAlreadyRunning;
    }

    @Override
    public boolean isSingleInstance() {
        return true;
    }

    public int getAppMajorVersion() {
        return appMajorVersion;
    }

    public int getAppMinorVersion() {
        return appMinorVersion;
    }

    public String getDeviceGuid() {
        return deviceGuid;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public Iterable<KeyValue> getParameters() {
        return parameters.values();
    }


    public boolean isPairRequest(){
        return pairRequest;
    }
}
