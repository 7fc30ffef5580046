package app.connection.service;

import android.content.Context;
import android.util.Log;

import icl.IclCommand;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Gives command handlers the context, the outgoing command queue and the current device listing.
 */
public class CommandExecutionContext {
    private final Context context;

    private static final String LOG_TAG = "ICL:ComSvc";

    private final LinkedBlockingQueue<OutputCommand> outputQueue;

    private final DeviceListing deviceListing;

    public CommandExecutionContext(Context context, LinkedBlockingQueue<OutputCommand> outputQueue, DeviceListing deviceListing) {
        this.context = context;
        this.outputQueue = outputQueue;
        this.deviceListing = deviceListing;
    }

    public void enqueueCommand(IclCommand command){
        // Reads ConnectionService.defaultDeliveryType at call time, not at construction.
        enqueueOutputCommand(command, ConnectionService.defaultDeliveryType);
    }

    /**
     * Every command is queued with priority 100. The put blocks while a bounded queue is full.
     */
    public void enqueueOutputCommand(IclCommand command, DeliveryMode deliveryMode){
        try {
            outputQueue.put(new OutputCommand(command, 100, deliveryMode));
        } catch (InterruptedException e) {
            Log.d(LOG_TAG, "CommandExecutionContext / enqueueOutputCommand: interrupted.");
            Thread.currentThread().interrupt();
        }
    }

    public Context getContext() {
        return context;
    }

    public DeviceListing getDeviceListing() {
        return deviceListing;
    }
}
