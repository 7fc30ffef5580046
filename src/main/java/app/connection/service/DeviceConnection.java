/*
 * Base class for transports: subclasses implement the lifecycle and naming methods, and pass each
 * StreamConnection they produce to the shared queue through enqueue, where another thread can take
 * it.
 */
package app.connection.service;

import android.content.Context;

import java.util.concurrent.LinkedBlockingQueue;

public abstract class DeviceConnection {
    protected final Context context;

    private final LinkedBlockingQueue<StreamConnection> connectionQueue;

    public DeviceConnection(Context context, LinkedBlockingQueue<StreamConnection> connectionQueue){

        this.context = context;
        this.connectionQueue = connectionQueue;
    }

    public abstract void init();
    public abstract void start();

    public abstract String getName();

    public abstract void setPairingAvailable(boolean available);

    public abstract void destroy();

    /**
     * synchronized lets only one thread at a time put from this object; put can block if the queue
     * is full.
     */
    protected synchronized void enqueue(StreamConnection streamConnection) throws InterruptedException {
        connectionQueue.put(streamConnection);
    }
}
