/*
 * Link between a registered device and an output command, with a state code and assigned, sent and
 * confirmed dates. The command itself is optional and left null by the shorter constructors, which
 * chain into the full one; only the state, sent date and confirmed date can be changed after
 * construction.
 */
package app.model;

import java.util.Date;

public class RegisteredDeviceOutputCommand extends Entity {
    /**
     * UNASSIGNED is -1 and STATE_PENDING is 0, the same value as StateCodes.STATE_UNSENT.
     */
    public final static int UNASSIGNED = -1;
    public final static int STATE_PENDING = 0;

    private long registeredDeviceId;
    private long outputCommandObjectId;
    private int state;
    private Date assignedDate;
    /**
     * A null sent date is what makes listUnsentAfter treat the link as unsent.
     */
    private Date sentDate;
    private Date confirmedDate;
    private OutputCommand outputCommand;

    /**
     * For a link not yet stored: the id is set to -1 and no command is attached.
     */
    public RegisteredDeviceOutputCommand(long registeredDeviceId, long outputCommandObjectId, int state, Date assignedDate, Date sentDate, Date confirmedDate) {
        this(-1, registeredDeviceId, outputCommandObjectId, state, assignedDate, sentDate, confirmedDate);
    }

    public RegisteredDeviceOutputCommand(long entityId, long registeredDeviceId, long outputCommandObjectId, int state, Date assignedDate, Date sentDate, Date confirmedDate) {
        this(entityId, registeredDeviceId, outputCommandObjectId, state, assignedDate, sentDate, confirmedDate, null);
    }

    public RegisteredDeviceOutputCommand(long entityId, long registeredDeviceId, long outputCommandObjectId, int state, Date assignedDate, Date sentDate, Date confirmedDate, OutputCommand outputCommand) {
        super(entityId);
        this.registeredDeviceId = registeredDeviceId;
        this.outputCommandObjectId = outputCommandObjectId;
        this.state = state;
        this.assignedDate = assignedDate;
        this.sentDate = sentDate;
        this.confirmedDate = confirmedDate;
        this.outputCommand = outputCommand;
    }

    public Date getAssignedDate() {
        return this.assignedDate;
    }

    public Date getConfirmedDate() {
        return this.confirmedDate;
    }

    /**
     * Null unless the link was built with its command, as listUnsentAfter does.
     */
    public OutputCommand getOutputCommand() {
        return this.outputCommand;
    }

    public long getOutputCommandObjectId() {
        return this.outputCommandObjectId;
    }

    public long getRegisteredDeviceId() {
        return this.registeredDeviceId;
    }

    public Date getSentDate() {
        return this.sentDate;
    }

    public int getState() {
        return this.state;
    }

    public void setConfirmedDate(Date confirmedDate) {
        this.confirmedDate = confirmedDate;
    }

    public void setSentDate(Date sentDate) {
        this.sentDate = sentDate;
    }

    public void setState(int value) {
        this.state = value;
    }

}
