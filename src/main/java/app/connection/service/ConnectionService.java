/*
 * Accepts device connections that the Bluetooth, network and USB servers put on a shared request
 * queue. It checks a signature line and a hello handshake, then serves one connected device at a
 * time through a set of worker threads. Incoming data blocks are deserialized into the input
 * command queue, run as commands on the shared task pool, and their results go back through
 * enqueueCommand, the delivery queue and the output queue to the device stream. Commands with
 * offline delivery are stored first and fed to the output queue from the repository. The fields
 * connection, streamConnection, session and state are shared by all these threads and are torn
 * down only by closeConnection; start must be called after construction to begin accepting, and
 * destroy ends everything.
 */
package app.connection.service;

import android.content.Context;
import android.util.Log;

import d.a.a.intercom.IntercomConstants;
import app.comm.bluetooth.BluetoothCommunicationServer;
import app.net.server.NetworkCommunicationServer;
import app.net.stream.CountingInputStream;
import app.net.stream.StreamConnection;
import app.comm.usb.UsbCommunicationServer;
import app.model.Entity;
import app.model.OutputCommand;
import app.model.RegisteredDevice;
import app.model.RegisteredDeviceOutputCommand;
import app.data.repository.ConnectionTypeRepository;
import app.data.repository.RegisteredDeviceOutputCommandRepository;
import app.data.repository.RegisteredDeviceRepository;
import app.data.repository.Repository;
import app.data.repository.RepositoryProvider;
import app.settings.SerializationException;
import app.icl.creator.UnknownCommandException;
import icl.IclCommand;
import icl.IclCommandResult;
import icl.IclGuidBase;
import icl.hello.HelloCommand;
import icl.hello.HelloCommandException;
import icl.hello.HelloCommandResult;
import icl.hello.HelloSimpleResult;
import app.icl.serial.CommandSerializer;
import app.icl.data.CommandStatistics;
import app.task.executor.LoadResult;
import app.task.executor.LoadTask;
import app.task.executor.TaskEntry;
import app.task.executor.TaskExecutor;
import app.task.executor.TaskList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class ConnectionService
{
    private static final String LOG_TAG = "ICL:ComSvc";
    /**
     * Priority given to every command enqueued by this class; it is only kept when a command is
     * stored for offline delivery.
     */
    public static final int DEFAULT_PRIORITY = 100;

    /**
     * Both sizes are passed to the CountingInputStream built around each accepted connection's
     * input stream.
     */
    private static final int BUFFER_SIZE = 128 * 1024;
    private static final int MAX_LENGTH = Integer.MAX_VALUE;

    /**
     * Used by sendCommand and for every result and error reply built here, so these go only to a
     * device connected at that moment and are dropped otherwise.
     */
    public static final DeliveryMode defaultDeliveryType = DeliveryMode.ConnectedDeviceOnlineDelivery;
    /**
     * All three servers share this queue, so at most two connection requests can wait while the
     * request worker runs a handshake.
     */
    private static final int CONNECTION_QUEUE_CAPACITY = 2;
    /**
     * With room for one item, a put in enqueueCommand blocks until the delivery worker has taken
     * the previous command, which paces all senders to the serializer.
     */
    private static final int DELIVERY_QUEUE_CAPACITY = 1;
    private static final int OUTPUT_QUEUE_CAPACITY = 16;
    private static final int OUTPUT_BUFFER_SIZE = 8 * 1024;
    /**
     * Incoming objects are buffered up to the same count as outgoing messages, 16.
     */
    private static final int COMMAND_QUEUE_CAPACITY = OUTPUT_QUEUE_CAPACITY;
    /**
     * Static, so it is shared by every ConnectionService; serial commands wait on it and a
     * finished task notifies it.
     */
    private static final Object SINGLE_INSTANCE_LOCK = new Object();

    /**
     * Commands submitted to the task pool with their FutureTask; checked before each new command
     * runs and cancelled as a whole when the connection closes.
     */
    private final TaskList runningCommands = new TaskList();
    /**
     * Sent to each accepted device as the parameters of the hello result.
     */
    private final CommandStatistics statistics = new CommandStatistics();
    private final Context context;
    private final String clientName;
    private final int versionCode;
    private final int platformCode;
    private final String hostId;
    private String hostName;
    private final CommandSerializer serializer;
    private final RepositoryProvider storageProvider;

    /**
     * Named by full path because app.net.stream.StreamConnection is imported under the same simple
     * name; this is the accepted request, and closing it ends the device link.
     */
    private app.connection.service.StreamConnection connection;
    /**
     * Framed reader and writer over the current request, used by the input stream and device
     * output workers.
     */
    private StreamConnection streamConnection;
    /**
     * Registered device id and app version of the connected device; set together with connection
     * and cleared on close.
     */
    private DeviceSession session;
    private boolean pairingEnabled = false;

    /**
     * Read without locking by the worker threads to decide whether to deliver or drop.
     */
    private ConnectionState state = ConnectionState.Disconnected;
    /**
     * Listeners run on whichever thread changes the state, which is often a worker thread.
     */
    private List<StateListener> stateListeners = new ArrayList<>();

    /**
     * Called once each time a new device is paired and stored.
     */
    private CompletionCallback connectionListener;
    private final List<DeviceConnection> servers;
    /**
     * Filled by the three servers, drained one request at a time by ConnectionRequestWorker.
     */
    private final LinkedBlockingQueue<app.connection.service.StreamConnection> connectionRequestQueue = new LinkedBlockingQueue<>(CONNECTION_QUEUE_CAPACITY);
    /**
     * Kept across connections and also handed to command execution contexts, so commands can queue
     * their own output.
     */
    private LinkedBlockingQueue<app.connection.service.OutputCommand> deliveryQueue = new LinkedBlockingQueue<>(DELIVERY_QUEUE_CAPACITY);
    /**
     * This and the output queue are created by startWorkers for each connection and set to null by
     * stopWorkers.
     */
    private LinkedBlockingQueue<IclGuidBase> inputCommandQueue;
    private LinkedBlockingQueue<OutgoingMessage> outputCommandQueue;
    private Thread connectionRequestThread;
    private Thread deliveryThread;
    private Thread inputCommandThread;
    private PairingRequestCallback pairRequestHandler;
    private Thread inputStreamThread;
    private Thread outputWorkerThread;
    private OfflineOutputWorker offlineOutputWorker;
    /**
     * Taken only by closeConnection; being reentrant it lets a listener on the closing thread call
     * back in.
     */
    private final Object closeLock = new Object();

    /**
     * Teardown order: state becomes Disconnecting first, running commands are cancelled,
     * per-connection workers are interrupted, both stream objects are closed, the fields are
     * cleared and only then the final state is published. connectionState must be FailedToConnect,
     * Disconnected or ConnectionInterrupted. Example: a failed write in DeviceOutputWorker calls
     * this with ConnectionInterrupted, and listeners see Disconnecting followed by
     * ConnectionInterrupted.
     */
    private void closeConnection(final ConnectionState connectionState)
    {
        // One close at a time: the input and output workers can fail together, and a worker of
        // an earlier connection can fail after a new one was accepted.
        synchronized (closeLock)
        {
            // stopWorkers interrupted the workers of a connection already closed; such a worker
            // must not close the connection that is current now.
            if (Thread.currentThread().isInterrupted())
            {
                return;
            }

            // connection can already be null here, for example when the delivery worker fails
            // while no device is connected.
            Log.i(LOG_TAG, String.format("Disconnecting: '%s'.", connection == null ? "{no device connected}" : connection.getDevice().getDeviceId()));

            // Other states are rejected before anything changes, so a bad call leaves the
            // connection fully intact.
            if (connectionState != ConnectionState.FailedToConnect && connectionState != ConnectionState.Disconnected && connectionState != ConnectionState.ConnectionInterrupted)
            {
                throw new IllegalArgumentException(String.format("Invalid connection state on disconnect request: '%s'", connectionState));
            }

            // Inside the lock this state is only seen by a re-entrant call on the same thread,
            // such as a listener reacting to Disconnecting; that call returns instead of closing
            // twice.
            if (state == ConnectionState.Disconnecting)
            {
                return;
            }

            setState(ConnectionState.Disconnecting);

            // cancel(true) interrupts the pool thread running the task; its done() then sees
            // isCancelled and sends no result.
            for (TaskEntry task : runningCommands)
            {
                if (!task.getTask().isCancelled() && !task.getTask().isDone())
                {
                    Log.d(LOG_TAG, String.format("Canceling task: '%s/%s'.", task.getKey().getKey(), task.getKey().getGuid()));
                    task.getTask().cancel(true);
                }
            }

            runningCommands.clear();

            // The worker that called this method interrupts itself here too; each such worker
            // breaks out of its loop right after the call, so this ends it as well.
            stopWorkers();

            // Close errors are only logged so the remaining teardown and the final state change
            // still happen.
            if (connection != null)
            {
                try
                {
                    connection.close();
                } catch (Exception e)
                {
                    Log.d(LOG_TAG, String.format("%s: %s", e.getClass(), e.getMessage()));
                }
            }

            // Closing the streams after the interrupts also ends a blocked read that does not
            // respond to the interrupt.
            if (streamConnection != null)
            {
                try
                {
                    streamConnection.close();
                } catch (Exception e)
                {
                    Log.d(LOG_TAG, String.format("%s: %s", e.getClass(), e.getMessage()));
                }
            }

            // Cleared before the final setState, so listeners receive a null device with the final
            // state.
            connection = null;
            streamConnection = null;
            session = null;

            setState(connectionState);
        }
    }

    /**
     * Synchronized on the service, so while put waits for the one-slot delivery queue every other
     * caller of this method waits too. A null object is an error; with no Connected device the
     * object is logged and dropped without an exception, so callers cannot tell it was not sent.
     */
    private synchronized void enqueueCommand(IclGuidBase commandObject, int priority, DeliveryMode deliveryMode) throws InterruptedException, ConnectionException
    {
        if (commandObject == null)
        {
            throw new ConnectionException("CommandObject is NULL.");
        }

        if (state != ConnectionState.Connected)
        {
            Log.w(LOG_TAG, String.format("Enqueue command for connected device: no device connected. ('%s').", commandObject.getKey()));
            return;
        }

        deliveryQueue.put(new app.connection.service.OutputCommand(commandObject, priority, deliveryMode));
    }

    /**
     * Not synchronized and called from many threads; a repeated state is ignored so listeners only
     * hear changes.
     */
    private void setState(final ConnectionState connectionState)
    {
        if (state == connectionState)
        {
            return;
        }

        state = connectionState;

        for (final StateListener listener : stateListeners)
        {
            listener.onStateChanged(connection == null ? null : connection.getDevice(), connectionState, null);
        }
    }

    /**
     * Requires session to be set, because the offline worker is built with its registered device
     * id. Queues are created before the threads that take from them, and the input stream thread
     * starts last so the first block read already finds its queue and consumer.
     */
    private void startWorkers()
    {
        // The delivery worker outlives connections, so it is only restarted when missing or dead;
        // the other workers are new for each connection.
        if (deliveryThread == null || !deliveryThread.isAlive())
        {
            deliveryThread = new Thread(new OutputDeliveryWorker());
            deliveryThread.start();
        }

        inputCommandQueue = new LinkedBlockingQueue<>(COMMAND_QUEUE_CAPACITY);
        inputCommandThread = new Thread(new InputCommandWorker());
        inputCommandThread.start();

        outputCommandQueue = new LinkedBlockingQueue<>(OUTPUT_QUEUE_CAPACITY);
        outputWorkerThread = new Thread(new DeviceOutputWorker());
        outputWorkerThread.start();

        offlineOutputWorker = new OfflineOutputWorker(storageProvider.getRegisteredDeviceOutputCommandRepository(), session.getRegisteredDeviceId(), outputCommandQueue);
        offlineOutputWorker.start();

        inputStreamThread = new Thread(new InputStreamWorker());
        inputStreamThread.start();
    }

    /**
     * Called once from start; these two threads serve every connection until
     * stopConnectionWorkers.
     */
    private void startConnectionWorkers()
    {
        connectionRequestThread = new Thread(new ConnectionRequestWorker());
        connectionRequestThread.start();

        deliveryThread = new Thread(new OutputDeliveryWorker());
        deliveryThread.start();
    }

    /**
     * Only the per-connection workers are stopped; connection request and delivery threads keep
     * running. Messages still waiting in the two queues are discarded with them.
     */
    private void stopWorkers()
    {
        if (inputStreamThread != null && inputStreamThread.isAlive())
        {
            inputStreamThread.interrupt();
            inputStreamThread = null;
        }

        if (inputCommandThread != null && inputCommandThread.isAlive())
        {
            inputCommandThread.interrupt();
            inputCommandThread = null;
        }

        if (offlineOutputWorker != null && offlineOutputWorker.isAlive())
        {
            offlineOutputWorker.interrupt();
            offlineOutputWorker = null;
        }

        if (outputWorkerThread != null && outputWorkerThread.isAlive())
        {
            outputWorkerThread.interrupt();
            outputWorkerThread = null;
        }

        if (inputCommandQueue != null)
        {
            inputCommandQueue.clear();
            inputCommandQueue = null;
        }

        if (outputCommandQueue != null)
        {
            outputCommandQueue.clear();
            outputCommandQueue = null;
        }
    }

    /**
     * The delivery queue is cleared but kept, since it is never recreated and also reaches command
     * execution contexts.
     */
    private void stopConnectionWorkers()
    {
        if (connectionRequestThread != null && connectionRequestThread.isAlive())
        {
            connectionRequestThread.interrupt();
            connectionRequestThread = null;
        }

        connectionRequestQueue.clear();

        if (deliveryThread != null && deliveryThread.isAlive())
        {
            deliveryThread.interrupt();
            deliveryThread = null;
        }

        if (deliveryQueue != null)
        {
            deliveryQueue.clear();
        }
    }

    /**
     * serviceClassId is used only by the Bluetooth server. All servers share
     * connectionRequestQueue and are initialized here, but they only start accepting in start().
     */
    public ConnectionService(final Context context,
                             final String clientName,
                             final int versionCode,
                             final int platformCode,
                             final String hostId,
                             final String hostName,
                             final String serviceClassId,
                             final CommandSerializer serializer,
                             final RepositoryProvider storageProvider)
    {
        this.context = context;
        this.clientName = clientName;
        this.versionCode = versionCode;
        this.platformCode = platformCode;
        this.hostId = hostId;
        this.hostName = hostName;
        this.serializer = serializer;
        this.storageProvider = storageProvider;

        servers = new ArrayList<>(Arrays.asList(
                new BluetoothCommunicationServer(context, connectionRequestQueue, serviceClassId),
                new NetworkCommunicationServer(context, connectionRequestQueue),
                new UsbCommunicationServer(context, connectionRequestQueue)
        ));

        for (final DeviceConnection server : servers)
        {
            Log.d(LOG_TAG, "Communication server init: " + server.getName());
            server.init();
        }
    }

    /**
     * Listeners are called in the order added and cannot be removed.
     */
    public void addStateListener(final StateListener listener)
    {
        this.stateListeners.add(listener);
    }

    /**
     * Disconnecting first stops the per-connection workers and streams before the long-lived
     * workers and the servers go down.
     */
    public void destroy()
    {
        disconnect();
        stopConnectionWorkers();

        for (final DeviceConnection server : servers)
        {
            Log.d(LOG_TAG, "Communication server destroy: " + server.getName());
            server.destroy();
        }
    }

    /**
     * Only a live or connecting state leads to a close. For example ConnectionEstablished during a
     * handshake closes any previous device and ends in Disconnected; Disconnected or
     * ConnectionInterrupted does nothing.
     */
    public void disconnect()
    {
        if (state != ConnectionState.Disconnected &&
                state != ConnectionState.Disconnecting &&
                state != ConnectionState.FailedToConnect &&
                state != ConnectionState.ConnectionInterrupted)
        {
            closeConnection(ConnectionState.Disconnected);
        }
    }

    /**
     * Returns without sending when no device is Connected.
     */
    public void sendCommand(final IclGuidBase command) throws InterruptedException, ConnectionException
    {
        enqueueCommand(command, DEFAULT_PRIORITY, defaultDeliveryType);
    }

    public DeviceIdentity getConnectedDevice()
    {
        return connection == null ? null : connection.getDevice();
    }

    public CommandStatistics getStatistics()
    {
        return statistics;
    }

    public ConnectionState getState()
    {
        return state;
    }

    /**
     * The flag is read at each hello handshake, so a change applies to the next pair request; the
     * servers are told as well.
     */
    public void setPairingEnabled(final boolean pairingEnabled)
    {
        this.pairingEnabled = pairingEnabled;

        for (final DeviceConnection server : servers)
        {
            server.setPairingAvailable(pairingEnabled);
        }
    }

    /**
     * Read at each handshake, so a new name is sent to the next accepted device.
     */
    public void setHostName(final String hostName)
    {
        this.hostName = hostName;
    }

    public void setConnectionListener(final CompletionCallback connectionListener)
    {
        this.connectionListener = connectionListener;
    }

    public void setPairRequestHandler(final PairingRequestCallback pairRequestHandler)
    {
        this.pairRequestHandler = pairRequestHandler;
    }

    /**
     * Servers start before the request worker, whose queue they fill; the worker waits on the
     * queue until a request arrives.
     */
    public void start()
    {
        Log.d(LOG_TAG, "Start.");
        for (final DeviceConnection server : servers)
        {
            Log.d(LOG_TAG, "Communication server start: " + server.getName());
            server.start();
        }

        startConnectionWorkers();
    }

    /**
     * Moves stored commands of one registered device into the output queue, walking entity ids
     * upward from lastOutputId. It extends Thread so stopWorkers can interrupt it directly, and
     * the delivery worker wakes it after storing a new command.
     */
    private class OfflineOutputWorker extends Thread
    {
        private final long deviceId;
        private final RegisteredDeviceOutputCommandRepository outputDao;
        /**
         * Id of the last stored command queued; only changes on this thread.
         */
        private long lastOutputId;

        private final LinkedBlockingQueue<OutgoingMessage> queue;

        private OfflineOutputWorker(final RegisteredDeviceOutputCommandRepository outputDao, final long deviceId, LinkedBlockingQueue<OutgoingMessage> queue)
        {
            this.queue = queue;
            this.deviceId = deviceId;
            this.outputDao = outputDao;
        }

        @Override
        public void run()
        {
            // The monitor is held for the whole run and released only inside wait, so wakeUp can
            // only get in while this thread is waiting; a wake-up cannot fall between an empty
            // query and the wait.
            synchronized (this)
            {
                Log.d(LOG_TAG, "ConnectedDeviceOfflineOutputCommandObjectQueueWorkerThread: start.");

                // Starts below any id so the first query begins from the oldest unsent command.
                lastOutputId = -1;
                while (!Thread.currentThread().isInterrupted())
                {
                    while (true)
                    {
                        final List<RegisteredDeviceOutputCommand> list = outputDao.listUnsentAfter(deviceId, lastOutputId, 1);
                        // Nothing unsent after lastOutputId: sleep until wakeUp, then continue
                        // queries again.
                        if (list.size() == 0)
                        {
                            try
                            {
                                wait();
                                continue;
                            } catch (final InterruptedException e)
                            {
                                Log.d(LOG_TAG, "ConnectedDeviceOfflineOutputCommandObjectQueueWorkerThread: interrupted.");
                                // keep the interrupt so the outer loop ends
                                Thread.currentThread().interrupt();
                                break;
                            }
                        }

                        // An interrupt during the put below sets the flag, so later commands of
                        // the batch are skipped.
                        if (!Thread.currentThread().isInterrupted())
                        {
                            for (final RegisteredDeviceOutputCommand command : list)
                            {
                                Log.d(LOG_TAG, String.format("ConnectedDeviceOfflineOutputCommandObjectQueueWorkerThread: offline command with id: '%s' (g: %s).", command.getOutputCommandObjectId(), command.getOutputCommand().getObjectGuid()));

                                try
                                {
                                    // The entity id becomes the message payload, and the callback
                                    // runs later on the DeviceOutputWorker thread after the write
                                    // attempt.
                                    final OutgoingMessage message = new OutgoingMessage(command.getEntityId(), command.getOutputCommand().getData(), new ResultCallback()
                                    {
                                        @Override
                                        public void onResult(final OutgoingMessage request, final Result result)
                                        {
                                            if (request == null)
                                            {
                                                return;
                                            }

                                            // The payload is the Long entity id passed to the
                                            // message above.
                                            final RegisteredDeviceOutputCommand outputCommand = outputDao.findById((Long)request.getPayload());

                                            // Success sets the sent date and state 0; failure sets
                                            // state -1; both are saved.
                                            if (result == Result.Success)
                                            {
                                                outputCommand.setSentDate(new Date(System.currentTimeMillis()));
                                                outputCommand.setState(0);
                                            }

                                            if (result == Result.Failed)
                                            {
                                                outputCommand.setState(-1);
                                            }

                                            outputDao.update(outputCommand);
                                        }
                                    });


                                    // Blocks while the output queue holds 16 messages;
                                    // lastOutputId moves only once the message is queued, so after
                                    // id 7 is queued the next query asks for ids after 7.
                                    queue.put(message);
                                    lastOutputId = command.getEntityId();
                                } catch (final InterruptedException ignore)
                                {
                                    Log.d(LOG_TAG, "ConnectedDeviceOfflineOutputCommandObjectQueueWorkerThread: interrupted (InterruptedException).");
                                    Thread.currentThread().interrupt();
                                }
                            }
                        }

                        // One batch per pass; the outer loop queries again right away until the
                        // list is empty.
                        break;
                    }
                }

                Log.d(LOG_TAG, "ConnectedDeviceOfflineOutputCommandObjectQueueWorkerThread: exit.");
            }
        }

        /**
         * Synchronized because notify needs the monitor that run holds.
         */
        private synchronized void wakeUp()
        {
            notify();
        }
    }

    /**
     * Takes deserialized objects from the input queue. Commands are matched against running ones
     * by their execution mode and then submitted to the shared pool; results sent by the device
     * stamp the confirmed date on the stored output command they answer.
     */
    private final class InputCommandWorker implements Runnable
    {
        /**
         * Sends a failed HelloSimpleResult under the command's guid so the device can match it;
         * when the exception has a cause, such as an ExecutionException wrapping the command's own
         * error, the cause's message is used. Enqueue errors are only logged because this runs
         * inside done().
         */
        private void reportFailure(final Exception exception, final IclCommand command)
        {
            final String message = String.format("Command '%s' execution failed: %s", command.getKey(), exception.getCause() == null ? exception.getMessage() : exception.getCause().getMessage());
            final HelloSimpleResult result = new HelloSimpleResult(command.getGuid(), IclCommandResult.STATUS_FAILED, message);

            try
            {
                enqueueCommand(result, DEFAULT_PRIORITY, defaultDeliveryType);
            } catch (final Exception ex)
            {
                Log.e(LOG_TAG, String.format("Failed to enqueue error result: [%s] %s.", ex.getClass(), ex.getMessage()));
            }
        }

        @Override
        public void run()
        {
            Log.d(LOG_TAG, "ConnectedDeviceInputCommandObjectQueueWorker: start.");

            // The context captures this connection's session; startWorkers is only called after
            // session is set.
            final RegisteredDeviceOutputCommandRepository outputCommandRepository = storageProvider.getRegisteredDeviceOutputCommandRepository();
            final CommandExecutionContext executionContext = new CommandExecutionContext(context, deliveryQueue, session);

            while (!Thread.currentThread().isInterrupted())
            {
                try
                {
                    final IclGuidBase commandObject = inputCommandQueue.take();

                    Log.d(LOG_TAG, String.format("ConnectedDeviceInputCommandObjectQueueWorker: new command object '%s' (g: %s, v: %d, s: %s)", commandObject.getKey(), commandObject.getGuid(), commandObject.getMajorVersion(), commandObject.getTypeName()));

                    if (commandObject instanceof IclCommand)
                    {
                        final IclCommand command = (IclCommand)commandObject;

                        // The SerializationException reaches the generic catch below, which closes
                        // the connection as interrupted.
                        if (!command.isExecutable())
                        {
                            throw new SerializationException(command, String.format("Cannot execute command '%s'. Command is not executable on this platform.", command.getKey()));
                        }

                        if (runningCommands.containsLoader(command))
                        {
                            switch (command.getExecutionMode())
                            {
                                // The new instance simply runs alongside the one already running.
                                case ParallelExecution:
                                    Log.d(LOG_TAG, String.format("InputCommandObjectQueueWorker: Command '%s' already running, executing new instance (parallel execution).", command.getKey()));
                                    break;

                                case SerialExecution:
                                    // This thread does the waiting, so no later input object is
                                    // processed until the earlier instance finishes.
                                    synchronized (SINGLE_INSTANCE_LOCK)
                                    {
                                        int counter = 0;
                                        while (runningCommands.containsLoader(command))
                                        {
                                            Log.d(LOG_TAG, String.format("InputCommandObjectQueueWorker: Command '%s' already running (%d), waiting to proceed with serial execution.", command.getKey(), counter));
                                            Log.d(LOG_TAG, "InputCommandObjectQueueWorker: ConnectedDeviceInputCommandObjectQueueWorker_SingleInstanceTaskLock: wait.");
                                            // wait releases the lock so done() can remove the
                                            // finished task and notify; the 5-second limit makes
                                            // the loop recheck even without a notify.
                                            SINGLE_INSTANCE_LOCK.wait(5000);
                                            counter++;
                                        }

                                        Log.d(LOG_TAG, String.format("InputCommandObjectQueueWorker: Awaited command '%s' completed, ready to execute next command (g: %s) in the queue.", command.getKey(), command.getGuid()));
                                    }

                                    break;

                                // Replies with a progress status under the new guid and skips the
                                // new command entirely.
                                case ReportAlreadyRunning:
                                    Log.v(LOG_TAG, String.format("InputCommandObjectQueueWorker: Command '%s' is already running, cancelling execution of the same command received with guid '%s'.", command.getKey(), command.getGuid()));
                                    final HelloSimpleResult concurrentExecutionResult = new HelloSimpleResult(command.getGuid(), IclCommandResult.STATUS_PROGRESS, String.format("Command '%s' is already running.", command.getKey()));
                                    enqueueCommand(concurrentExecutionResult, DEFAULT_PRIORITY, defaultDeliveryType);
                                    continue;

                                // The previous instance is asked to cancel through its own
                                // cancel(); the new one is started at once without waiting for it
                                // to stop.
                                case CancelPreviouslyRunning:

                                    final IclGuidBase previousCommand = runningCommands.findEntry(command);
                                    if (previousCommand instanceof IclCommand)
                                    {
                                        Log.d(LOG_TAG, String.format("InputCommandObjectQueueWorker: Command '%s' already running, requesting cancellation.", command.getKey()));
                                        ((IclCommand)previousCommand).cancel();
                                        Log.d(LOG_TAG, String.format("InputCommandObjectQueueWorker: Command '%s' cancelled.", command.getKey()));
                                    }

                                    break;

                                // The exception reaches the generic catch and closes the
                                // connection.
                                default:
                                    final String message = String.format("InputCommandObjectQueueWorker: Unknown command MultiInstanceBehaviour '%s' (command: '%s').", command.getExecutionMode(), command.getKey());
                                    Log.e(LOG_TAG, message);
                                    throw new InvalidParameterException(message);
                            }
                        }

                        // done() runs when the task completes, fails or is cancelled: on the pool
                        // thread in the first two cases and on the cancelling thread for a cancel.
                        final FutureTask<LoadResult> task = new FutureTask<LoadResult>(new LoadTask(command, executionContext))
                        {
                            @Override
                            protected void done()
                            {
                                try
                                {
                                    // Tasks cancelled by closeConnection send nothing and are not
                                    // removed here, since closeConnection clears the whole list.
                                    if (isCancelled())
                                    {
                                        Log.d(LOG_TAG, "InputCommandObjectQueueWorker: Command execution task cancelled.");
                                        return;
                                    }

                                    // The task is already finished when done() runs, so get
                                    // returns at once; a timeout is reported to the device as a
                                    // failure.
                                    final LoadResult result = get(2, TimeUnit.SECONDS);

                                    Log.d(LOG_TAG, String.format("InputCommandObjectQueueWorker: command '%s' (g: %s) completed.", result.getLoader().getKey(), result.getLoader().getGuid()));

                                    // Removal and notify happen under the same lock the serial
                                    // waiters use, so a waiter rechecks only after the entry is
                                    // gone.
                                    if (runningCommands.containsEntry(result.getLoader()))
                                    {
                                        synchronized (SINGLE_INSTANCE_LOCK)
                                        {
                                            runningCommands.remove(result.getLoader());
                                            Log.d(LOG_TAG, "InputCommandObjectQueueWorker: ConnectedDeviceInputCommandObjectQueueWorker_SingleInstanceTaskLock: notify.");
                                            SINGLE_INSTANCE_LOCK.notify();
                                        }
                                    }

                                    // A command may produce no result; then nothing goes back to
                                    // the device.
                                    final IclCommandResult commandResult = result.getData();
                                    if (commandResult != null)
                                    {
                                        enqueueCommand(commandResult, DEFAULT_PRIORITY, defaultDeliveryType);
                                    } else
                                    {
                                        Log.d(LOG_TAG, String.format("InputCommandObjectQueueWorker: No command result for '%s' (g: %s): command result is NULL.", result.getLoader().getKey(), result.getLoader().getGuid()));
                                    }
                                } catch (InterruptedException e)
                                {
                                    Log.d(LOG_TAG, String.format("InputCommandObjectQueueWorker: Command (g: [%s]) execution interrupted: [%s]: %s", command.getGuid(), e.getClass(), e.getMessage()));
                                } catch (TimeoutException e)
                                {
                                    Log.e(LOG_TAG, String.format("InputCommandObjectQueueWorker: Command (g: [%s]) execution timed out.", command.getGuid()));
                                    reportFailure(e, command);
                                } catch (ExecutionException | ConnectionException e)
                                {
                                    Log.e(LOG_TAG, String.format("InputCommandObjectQueueWorker: Command (g: [%s]) execution exception: [%s]: %s", command.getGuid(), e.getClass(), e.getMessage()));
                                    reportFailure(e, command);
                                }
                            }
                        };

                        Log.d(LOG_TAG, String.format("Executing command '%s' (g: %s, v: %s, s:%s)", command.getKey(), command.getGuid(), command.getMajorVersion(), command.getTypeName()));

                        // Added before submit so a second copy of the command arriving at once
                        // already sees it running, and done() cannot run before the entry exists.
                        runningCommands.add(command, task);

                        TaskExecutor.getInstance().getPool().submit(task);
                    } else if (commandObject instanceof IclCommandResult)
                    {
                        final IclCommandResult commandResult = (IclCommandResult)commandObject;
                        Log.v(LOG_TAG, String.format("Processing result: '%s', g: %s, source g: %s.", commandResult.getKey(), commandResult.getGuid(), commandResult.getSourceCommandGuid()));

                        // Looked up by this session's device and the guid of the command answered;
                        // a result with an unknown guid is ignored.
                        final RegisteredDeviceOutputCommand outputCommand = outputCommandRepository.findByRegisteredDeviceAndGuid(session.getRegisteredDeviceId(), commandResult.getSourceCommandGuid());

                        if (outputCommand != null)
                        {
                            outputCommand.setConfirmedDate(new Date(System.currentTimeMillis()));
                            outputCommandRepository.update(outputCommand);
                        }
                    }
                } catch (final InterruptedException ignore)
                {
                    Log.v(LOG_TAG, "ConnectedDeviceInputCommandObjectQueueWorker: thread interrupted.");
                    break;
                } catch (Exception e)
                {
                    Log.d(LOG_TAG, String.format("ConnectedDeviceInputCommandObjectQueueWorker: [%s]: %s", e.getClass(), e.getMessage()));
                    closeConnection(ConnectionState.ConnectionInterrupted);
                    break;
                }
            }

            Log.d(LOG_TAG, "ConnectedDeviceInputCommandObjectQueueWorker: exit.");
        }
    }

    /**
     * Serializes each queued command once and routes it by delivery mode: online messages go
     * straight to the output queue, offline ones are stored and handed to the offline worker. It
     * lives across connections, so an error closes the current connection but the loop keeps
     * running.
     */
    private final class OutputDeliveryWorker implements Runnable
    {
        @Override
        public void run()
        {
            Log.d(LOG_TAG, "OutputCommandObjectDeliveryQueueWorker: start.");

            final Repository<OutputCommand> outputCommandRepository = storageProvider.getOutputCommandRepository();
            final Repository<RegisteredDeviceOutputCommand> outputDeviceCommandRepository = storageProvider.getRegisteredDeviceOutputCommandRepository();

            while (!Thread.currentThread().isInterrupted())
            {
                try
                {
                    // This is the queue entry with priority and delivery mode, not the stored
                    // OutputCommand model of the same simple name.
                    final app.connection.service.OutputCommand outputCommand = deliveryQueue.take();

                    final IclGuidBase command = outputCommand.getCommand();

                    Log.d(LOG_TAG, String.format("OutputCommandObjectDeliveryQueueWorker: new output command '%s' (delivery: %s, g: %s, v: %d, s: %s)", command.getKey(), outputCommand.getDeliveryMode().toString(), command.getGuid(), command.getMajorVersion(), command.getTypeName()));

                    final ByteArrayOutputStream commandPayload = new ByteArrayOutputStream();
                    // Serialized before the switch so both delivery modes use the same bytes.
                    serializer.serialize(command, commandPayload);

                    switch (outputCommand.getDeliveryMode())
                    {
                        case ConnectedDeviceOnlineDelivery:

                            // Checked again because the device may have gone between
                            // enqueueCommand and this take; the command is then dropped.
                            if (state != ConnectionState.Connected)
                            {
                                Log.d(LOG_TAG, "OutputCommandObjectDeliveryQueueWorker: no device connected (online delivery).");
                                break;
                            }

                            // The guid serves as payload, only for logging, and there is no
                            // callback, so nothing records whether the write succeeded.
                            final OutgoingMessage message = new OutgoingMessage(command.getGuid(), commandPayload.toByteArray(), null);

                            // Blocks while the output queue is full, so the delivery queue then
                            // stops draining too.
                            outputCommandQueue.put(message);
                            break;

                        case ConnectedDeviceOfflineDelivery:

                            if (state != ConnectionState.Connected)
                            {
                                Log.d(LOG_TAG, "OutputCommandObjectDeliveryQueueWorker: no device connected (offline delivery).");
                                break;
                            }

                            // Stored type is 0 for a command, 1 for a result and -1 for anything
                            // else.
                            int outputCommandType = -1;
                            if (command instanceof IclCommand) outputCommandType = 0;
                            if (command instanceof IclCommandResult) outputCommandType = 1;

                            final OutputCommand storedObject = new OutputCommand(new Date(System.currentTimeMillis()), outputCommandType, command.getGuid(), outputCommand.getPriority(), commandPayload.toByteArray());
                            final long outputId = outputCommandRepository.insert(storedObject);

                            // The stored row is read back by the id insert returned, and its
                            // entity id links it to the session's registered device.
                            final OutputCommand outputObject = outputCommandRepository.getById(outputId);

                            outputDeviceCommandRepository.insert(new RegisteredDeviceOutputCommand(session.getRegisteredDeviceId(), outputObject.getEntityId(), 0, new Date(System.currentTimeMillis()), null, null));

                            Log.d(LOG_TAG, String.format("OutputCommandObjectDeliveryQueueWorker: ConnectedDeviceOfflineDelivery of '%s' (g: %s) enqueued with output id: '%s'.", command.getKey(), command.getGuid(), outputObject.getEntityId()));

                            // Wakes the offline worker, which finds the new row because its id is
                            // above lastOutputId.
                            offlineOutputWorker.wakeUp();

                            break;

                        // The exception reaches the catch below, which closes the connection.
                        case AllRegisteredDevicesDelivery:
                            throw new InvalidParameterException("OutputCommandObjectDeliveryQueueWorker: AllRegisteredDevicesDelivery enqueue type not implemented.");
                    }
                } catch (final InterruptedException ignore)
                {
                    Log.d(LOG_TAG, "OutputCommandObjectDeliveryQueueWorker: thread interrupted.");
                    break;
                } catch (Exception e)
                {
                    Log.e(LOG_TAG, String.format("OutputCommandObjectDeliveryQueueWorker: [%s]: %s", e.getClass(), e.getMessage()));
                    closeConnection(ConnectionState.ConnectionInterrupted);
                }

            }

            Log.d(LOG_TAG, "OutputCommandObjectDeliveryQueueWorker: exit.");
        }
    }

    /**
     * Writes queued messages to the device one at a time and reports each outcome to the message's
     * callback, if any. For offline messages that callback updates the repository on this thread.
     */
    private final class DeviceOutputWorker implements Runnable
    {
        @Override
        public void run()
        {
            Log.d(LOG_TAG, "ConnectedDeviceOutputStreamWorker: start.");

            while (!Thread.currentThread().isInterrupted())
            {
                try
                {
                    final OutgoingMessage message = outputCommandQueue.take();

                    // The payload is the guid for online messages and the stored entity id for
                    // offline ones.
                    Log.d(LOG_TAG, String.format("ConnectedDeviceOutputStreamWorker: new output command with id: '%s'.", message.getPayload().toString()));
                    try
                    {
                        final byte[] data = message.getBytes();
                        streamConnection.writeDataBlock(data);
                    } catch (Exception ex)
                    {
                        Log.e(LOG_TAG, String.format("ConnectedDeviceOutputStreamWorker: output command with id: '%s' failed to sent with message: '%s'.", message.getPayload(), ex.getMessage()));
                        if (message.getCallback() != null)
                        {
                            message.getCallback().onResult(message, Result.Failed);
                        }

                        // Rethrown after the Failed callback so the outer catch closes the
                        // connection as interrupted.
                        throw ex;
                    }

                    Log.v(LOG_TAG, String.format("ConnectedDeviceOutputStreamWorker: output command with id: '%s' sent successfully.", message.getPayload()));
                    // Success is reported only after writeDataBlock returned without an exception.
                    if (message.getCallback() != null)
                    {
                        message.getCallback().onResult(message, Result.Success);
                    }
                } catch (final InterruptedException ignore)
                {
                    Log.v(LOG_TAG, "ConnectedDeviceInputCommandObjectQueueWorker: thread interrupted.");
                    break;
                }  catch (Exception e)
                {
                    Log.d(LOG_TAG, String.format("ConnectedDeviceInputCommandObjectQueueWorker: [%s]: %s", e.getClass(), e.getMessage()));
                    closeConnection(ConnectionState.ConnectionInterrupted);
                    break;
                }
            }

            Log.d(LOG_TAG, "ConnectedDeviceInputCommandObjectQueueWorker: exit.");
        }
    }

    /**
     * Reads one data block at a time, deserializes it and hands the object to the input command
     * queue. Unknown commands get an error reply and keep the connection; any other read or decode
     * failure closes it as interrupted.
     */
    private final class InputStreamWorker implements Runnable
    {
        @Override
        public void run()
        {
            Log.d(LOG_TAG, "ConnectedDeviceInputStreamWorker: start.");

            // The cast holds because the request worker always wraps the input in a
            // CountingInputStream.
            final CountingInputStream inputStream = (CountingInputStream) streamConnection.getInputStream();

            while (!Thread.currentThread().isInterrupted())
            {
                try
                {
                    HelloSimpleResult errorResult;

                    // Called before each block is read.
                    inputStream.resetIntervalBytes();

                    try
                    {
                        final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(streamConnection.readDataBlock());
                        final IclGuidBase commandObject = (IclGuidBase)serializer.deserialize(byteArrayInputStream);

                        // A block that decodes to null is skipped and the connection stays up.
                        if (commandObject == null)
                        {
                            Log.e(LOG_TAG, "ConnectedDeviceInputStreamWorker: IclCommandObject is NULL.");
                            continue;
                        }

                        Log.d(LOG_TAG, String.format("ConnectedDeviceInputStreamWorker: received IclCommandObject '%s' (g: %s, v: %d, s: %s).",
                                commandObject.getKey(), commandObject.getGuid(), commandObject.getMajorVersion(), commandObject.getTypeName()));

                        // Blocks while 16 objects wait, which also stops reading from the device
                        // until the command worker catches up.
                        inputCommandQueue.put(commandObject);
                        continue;
                    } catch (UnknownCommandException ex)
                    {
                        Log.e(LOG_TAG, String.format("ConnectedDeviceInputStreamWorker: Unknown IclObject '%s'.", ex.getObjectName()));
                        // The reply carries a null guid and status -2 because no source command
                        // could be identified; it reaches the device only while the state is
                        // Connected.
                        errorResult = new HelloSimpleResult(null, -2, String.format("Unknown command received: '%s'. This command was not processed.", ex.getObjectName()));
                    }

                    // the error result goes back to the remote device
                    try
                    {
                        enqueueCommand(errorResult, DEFAULT_PRIORITY, defaultDeliveryType);
                    } catch (Exception ex)
                    {
                        Log.e(LOG_TAG, String.format("Failed to enqueue error result: [%s] %s.", ex.getClass(), ex.getMessage()));
                    }
                } catch (final InterruptedException ignore)
                {
                    Log.d(LOG_TAG, "ConnectedDeviceInputStreamWorker: thread interrupted.");
                    break;
                } catch (Exception e)
                {
                    Log.d(LOG_TAG, String.format("ConnectedDeviceInputStreamWorker: [%s]: %s", e.getClass(), e.getMessage()));
                    closeConnection(ConnectionState.ConnectionInterrupted);
                    break;
                }
            }

            Log.d(LOG_TAG, "ConnectedDeviceInputStreamWorker: exit.");
        }
    }

    /**
     * Handles connection requests one at a time while the connected device keeps running. Order:
     * signature line, "OK", ConnectionEstablished, hello block, device checks, hello reply, stored
     * device update, close of the previous device, then the new device's fields, workers and the
     * Connected state. A HelloCommandException is answered with a HelloCommandResult before the
     * request is closed; other failures close it without a reply, and the worker moves on to the
     * next request.
     */
    private final class ConnectionRequestWorker implements Runnable
    {
        @Override
        public void run()
        {
            Log.d(LOG_TAG, "RemoteDeviceConnectionRequestQueueWorker: start.");
            Log.d(LOG_TAG, String.format("RemoteDeviceConnectionRequestQueueWorker size: %s", connectionRequestQueue.size()));

            final RegisteredDeviceRepository registeredDeviceRepository = storageProvider.getRegisteredDeviceRepository();
            final ConnectionTypeRepository connectionTypeRepository = storageProvider.getConnectionTypeRepository();

            while (!Thread.currentThread().isInterrupted())
            {
                try
                {
                    final app.connection.service.StreamConnection request = connectionRequestQueue.take();

                    try
                    {
                        Log.d(LOG_TAG, "RemoteDeviceConnectionRequestQueueWorker: new connection.");

                        // Wraps the request's streams; reads and writes of the handshake go
                        // through this object.
                        final StreamConnection currentConnection = new StreamConnection(new CountingInputStream(request.getInputStream(), BUFFER_SIZE, MAX_LENGTH), request.getOutputStream(), OUTPUT_BUFFER_SIZE);

                        try
                        {
                            Log.d(LOG_TAG, "RemoteDeviceConnectionRequestQueueWorker: ready to receive L1 signature.");
                            // The expected line combines this client's name and the protocol
                            // version; anything else, even for a known device, is rejected before
                            // a hello is read.
                            final String headerSignature = String.format(IntercomConstants.HEADER_FORMAT, clientName, IntercomConstants.PROTOCOL_VERSION);

                            final String receivedSignature = currentConnection.readLine();

                            if (!receivedSignature.equals(headerSignature))
                            {
                                throw new TransferException("Invalid signature.");
                            }

                            Log.d(LOG_TAG, "RemoteDeviceConnectionRequestQueueWorker: signature OK.");

                            currentConnection.writeLine("OK");
                            Log.d(LOG_TAG, "RemoteDeviceConnectionRequestQueueWorker: ready to receive hello handshake or pair request.");

                            // Listeners see ConnectionEstablished while an earlier device may
                            // still be connected; its workers keep running until disconnect below.
                            setState(ConnectionState.ConnectionEstablished);

                            final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(currentConnection.readDataBlock());
                            // A block that is not a HelloCommand fails the cast and closes the
                            // request without a reply.
                            final HelloCommand command = (HelloCommand)serializer.deserialize(byteArrayInputStream);

                            if (command == null)
                            {
                                throw new TransferException("Invalid handshake command received.");
                            }

                            RegisteredDevice device;
                            // Name and guid are set before the checks so a pairing handler already
                            // sees them.
                            request.getDevice().setName(command.getDeviceName());
                            request.getDevice().setGuid(command.getDeviceGuid());

                            device = registeredDeviceRepository.findByGuid(command.getDeviceGuid());

                            try
                            {
                                // Check order: a pair request with pairing off is refused even for
                                // a known device; an unknown device must be pairing; a known one
                                // must be enabled and use the same connection type.
                                if (command.isPairRequest() && !pairingEnabled)
                                {
                                    throw new HelloCommandException(command, HelloCommandResult.STATUS_PAIRING_NOT_AVAILABLE, String.format("Device is not available for pairing (%s).", HelloCommandResult.STATUS_PAIRING_NOT_AVAILABLE));
                                }

                                if (device == null)
                                {
                                    if (!command.isPairRequest())
                                    {
                                        throw new HelloCommandException(command, HelloCommandResult.STATUS_DEVICE_NOT_REGISTERED, "Device not registered.");
                                    }

                                    // Pairing needs a stored connection type for this transport;
                                    // without one the request fails with a TransferException and
                                    // no reply.
                                    final String connectionTypeCode = ConnectionTypes.getConnectionTypeCode(request.getDevice().getType());
                                    final Entity connectionType = connectionTypeRepository.findByCode(connectionTypeCode);

                                    if (connectionType == null)
                                    {
                                        throw new TransferException("Unknown connection type: '" + connectionTypeCode + "'");
                                    }

                                    // Without a handler a pair request is accepted; with one, a
                                    // refusal gives the busy or refused status.
                                    if (pairRequestHandler != null)
                                    {
                                        final PairingRequest pairingRequest = new PairingRequest(request.getDevice());
                                        pairRequestHandler.onPairingRequested(pairingRequest);

                                        if (!pairingRequest.getPairingResult().isAccepted())
                                        {
                                            final int code = pairingRequest.getPairingResult().isBusy() ? HelloCommandResult.STATUS_PAIR_REQUEST_BUSY : HelloCommandResult.STATUS_PAIR_REQUEST_REFUSED;
                                            throw new HelloCommandException(command, code, String.format("Pair request failed (%s).", code));
                                        }
                                    }

                                    device = new RegisteredDevice(command.getDeviceGuid(), command.getDeviceName(), request.getDevice().getDeviceId(), connectionType.getEntityId(), new Date(System.currentTimeMillis()), null, true, command.getAppMajorVersion(), command.getAppMinorVersion());
                                    // Read back by the id insert returned, so the checks below use
                                    // the stored row, including its connection type.
                                    device = registeredDeviceRepository.findById(registeredDeviceRepository.insert(device));

                                    // Called only for a newly paired device, not for each
                                    // connection.
                                    if (connectionListener != null)
                                    {
                                        connectionListener.onComplete();
                                    }
                                }

                                if (!device.isEnabled())
                                {
                                    throw new HelloCommandException(command, HelloCommandResult.STATUS_DEVICE_BLOCKED, String.format("Device '%s' is blocked.", device.getGuid()));
                                }

                                // Compares the stored type with this request's transport; a device
                                // paired over one transport that connects over another is refused,
                                // with a longer message for a pair request.
                                if (!device.getConnectionType().getCode().equals(ConnectionTypes.getConnectionTypeCode(request.getDevice().getType())))
                                {
                                    if (command.isPairRequest())
                                    {
                                        throw new HelloCommandException(command, HelloCommandResult.STATUS_CONNECTION_TYPE_MISMATCH, String.format("%s: Device is already paired using different connection type (device cannot be paired using multiple connections). Please remove current pairing (on your remote device) and try again.", HelloCommandResult.STATUS_CONNECTION_TYPE_MISMATCH));
                                    }

                                    throw new HelloCommandException(command, HelloCommandResult.STATUS_CONNECTION_TYPE_MISMATCH, String.format("Remote device connection type mismatch (%s).", HelloCommandResult.STATUS_CONNECTION_TYPE_MISMATCH));
                                }
                            } catch (final HelloCommandException helloException)
                            {
                                Log.d(LOG_TAG, "HelloCommandException: " + helloException.getMessage());

                                final HelloCommandResult responseCommand = new HelloCommandResult(helloException.getCommand().getGuid(), helloException.getStatusCode(), helloException.getMessage());
                                final ByteArrayOutputStream resultStream = new ByteArrayOutputStream();

                                serializer.serialize(responseCommand, resultStream);
                                currentConnection.writeDataBlock(resultStream.toByteArray());

                                throw helloException;
                            }

                            Log.d(LOG_TAG, "RemoteDeviceConnectionRequestQueueWorker: hello handshake OK.");
                            // No session exists yet, so the hello command runs with a null
                            // session.
                            final CommandExecutionContext executionContext = new CommandExecutionContext(context, deliveryQueue, null);

                            final HelloCommandResult result = (HelloCommandResult)command.execute(executionContext);

                            // The reply identifies this host and carries the command statistics.
                            result.setDeviceGuid(hostId);
                            result.setDeviceName(hostName);
                            result.setAppMajorVersion(versionCode);
                            result.setAppMinorVersion(platformCode);
                            result.setParameters(statistics);

                            final ByteArrayOutputStream resultStream = new ByteArrayOutputStream();

                            serializer.serialize(result, resultStream);
                            currentConnection.writeDataBlock(resultStream.toByteArray());

                            Log.i(LOG_TAG, String.format("Connection accepted: '%s'", request.getDevice().getDeviceId()));

                            // The stored record is refreshed from this connection on each accepted
                            // handshake.
                            device.setLastSyncDate(new Date(System.currentTimeMillis()));
                            device.setAddress(request.getDevice().getDeviceId());
                            device.setName(request.getDevice().getName());
                            device.setAppVersion(command.getAppMajorVersion(), command.getAppMinorVersion());

                            registeredDeviceRepository.update(device);

                            // State is ConnectionEstablished here, so this closes any previous
                            // device and stops its workers; with none connected it only moves
                            // through Disconnecting to Disconnected.
                            disconnect();

                            // Set after disconnect cleared the fields and before startWorkers,
                            // which reads session and streamConnection.
                            connection = request;
                            streamConnection = currentConnection;
                            session = new DeviceSession(device.getEntityId(), command.getAppMajorVersion(), command.getAppMinorVersion(), command.getParameters());

                            connection.getDevice().setName(command.getDeviceName());
                            connection.getDevice().setGuid(command.getDeviceGuid());

                            startWorkers();

                            // Connected is published last, after the workers run, so
                            // enqueueCommand accepts output only once they can carry it.
                            setState(ConnectionState.Connected);
                        } catch (Exception ex)
                        {
                            // Only this request's framed stream is closed here; the request itself
                            // is closed in the outer catch.
                            Log.d(LOG_TAG, String.format("%s: %s", ex.getClass(), ex.getMessage()));

                            Log.d(LOG_TAG, "Closing ConnectingDeviceStreamWorker.");
                            currentConnection.close();
                            // A device that stayed connected through the refused handshake is
                            // connected again.
                            if (connection != null && connection != request)
                            {
                                setState(ConnectionState.Connected);
                            }
                            throw ex;
                        }
                    } catch (Exception ex)
                    {
                        // The request is closed and the loop waits for the next one.
                        Log.d(LOG_TAG, String.format("%s: %s", ex.getClass(), ex.getMessage()));

                        Log.d(LOG_TAG, "Closing ConnectingRemoteDevice.");
                        request.close();
                    }
                } catch (InterruptedException e)
                {
                    Log.d(LOG_TAG, String.format("%s: %s", e.getClass(), e.getMessage()));
                    break;
                }
            }

            Log.d(LOG_TAG, "RemoteDeviceConnectionRequestQueueWorker: exit.");
        }
    }
}
