/*
 * Bundles the Android context, the shared outgoing command queue and the device session, so that
 * command handlers can read them and queue replies.
 */
package app.connection.service;

import android.content.Context;
import android.util.Log;

import icl.IclCommand;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Gives command handlers the context, the outgoing command queue and the current device session.
 */
public class CommandExecutionContext {
    private final Context context;

    private static final String LOG_TAG = "ICL:ComSvc";

    private final LinkedBlockingQueue<OutputCommand> outputQueue;

    private final DeviceSession deviceSession;

    public CommandExecutionContext(Context context, LinkedBlockingQueue<OutputCommand> outputQueue, DeviceSession deviceSession) {
        this.context = context;
        this.outputQueue = outputQueue;
        this.deviceSession = deviceSession;
    }

    /**
     * Takes its delivery mode from ConnectionService's default; both enqueue paths use
     * ConnectionService's default priority.
     */
    public void enqueueCommand(IclCommand command){
        enqueueOutputCommand(command, ConnectionService.defaultDeliveryType);
    }

    public void enqueueOutputCommand(IclCommand command, DeliveryMode deliveryMode){
        try {
            // put waits for room if the queue has a capacity limit, so this call can block the
            // handler's thread.
            outputQueue.put(new OutputCommand(command, ConnectionService.DEFAULT_PRIORITY, deliveryMode));
        } catch (InterruptedException e) {
            Log.d(LOG_TAG, "CommandExecutionContext / enqueueOutputCommand: interrupted.");
            // Restores the interrupt flag so callers can see the interruption; the command is not
            // queued.
            Thread.currentThread().interrupt();
        }
    }

    public Context getContext() {
        return context;
    }

    public DeviceSession getDeviceSession() {
        return deviceSession;
    }
}
