/*
 * Queue entry that pairs a command with a priority and a DeliveryMode; CommandExecutionContext
 * builds these with the default priority and puts them on the output queue.
 */
package app.connection.service;

import icl.IclGuidBase;

public class OutputCommand {
    private final IclGuidBase command;
    private final int priority;
    private final DeliveryMode deliveryMode;

    public OutputCommand(IclGuidBase command, int priority, DeliveryMode deliveryMode) {
        this.command = command;
        this.priority = priority;
        this.deliveryMode = deliveryMode;
    }

    public DeliveryMode getDeliveryMode() {
        return deliveryMode;
    }

    public IclGuidBase getCommand() {
        return command;
    }

    public int getPriority() {
        return priority;
    }
}
