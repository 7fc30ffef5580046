/*
 * Runs a sticky, bindable Android service that owns the ConnectionService link to a paired remote
 * device and forwards new SMS/MMS and call-log rows to it as batched data commands. onCreate
 * builds the serializer registry, the notification channels and the connection manager, then a
 * BillingManager whose setup and error callbacks start the connection. Connection state changes
 * create or clear a SyncState that holds the last SMS, MMS and call-log ids already seen; content
 * observers call handleSmsMmsChange and handleCallLogChange, which read newer rows, advance those
 * ids and send batches while Connected. Pair requests are shown as a broadcast or a notification,
 * and the requesting thread blocks on LOCK until a result broadcast arrives or 30 seconds pass.
 * onDestroy undoes the registrations and locks taken in onCreate.
 */
package net.renlano.apps.desktopsmslite;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.CallLog;
import android.provider.Telephony;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.android.billingclient.api.Purchase;

import app.connection.service.CompletionCallback;
import app.connection.service.ConnectionException;
import app.connection.service.ConnectionService;
import app.connection.service.ConnectionState;
import app.connection.service.ConnectionType;
import app.connection.service.ConnectionTypes;
import app.connection.service.DeviceIdentity;
import app.connection.service.PairingPreferences;
import app.connection.service.PairingRequest;
import app.connection.service.PairingRequestCallback;
import app.connection.service.StateListener;
import icl.IclCommand;
import icl.IclCommandResult;
import icl.IclDataCommand;
import app.icl.creator.ObjectCreatorRegistry;
import app.icl.data.IclDataBase;
import app.icl.serial.xml.XmlObjectSerializer;
import app.data.DeviceSettings;
import app.data.repository.RegisteredDeviceRepository;
import app.model.RegisteredDevice;

import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import net.renlano.apps.desktopsmslite.calllog.CallLogMapper;
import net.renlano.apps.desktopsmslite.calllog.CallLogException;
import net.renlano.apps.desktopsmslite.calllog.CallLogUpdate;
import net.renlano.apps.desktopsmslite.database.sms.CallLogEntry;
import net.renlano.apps.desktopsmslite.database.DatabaseProvider;
import net.renlano.apps.desktopsmslite.model.Conversation;
import net.renlano.apps.desktopsmslite.license.LicenseLevel;
import net.renlano.apps.desktopsmslite.command.CallLogOnlineUpdateDataCommand;
import net.renlano.apps.desktopsmslite.command.ConversationMessageUpdateDataCommand;
import net.renlano.apps.desktopsmslite.commands.factories.RequestCommandFactory;
import net.renlano.apps.desktopsmslite.commands.factories.ResultCommandFactory;
import net.renlano.apps.desktopsmslite.data.calllog.CallLogData;
import net.renlano.apps.desktopsmslite.data.objects.conversation.ConversationData;
import net.renlano.apps.desktopsmslite.data.objects.conversation.ConversationMessageData;
import net.renlano.apps.desktopsmslite.data.objects.conversation.MessageData;
import net.renlano.apps.desktopsmslite.data.objects.registry.DataObjectRegistry;
import net.renlano.apps.desktopsmslite.smsmms.SmsMmsUpdate;
import net.renlano.apps.desktopsmslite.smsmms.SmsMmsUtils;
import net.renlano.apps.desktopsmslite.summary.SubscriptionSummary;
import net.renlano.apps.desktopsmslite.ui.WifiLockReceiver;
import net.renlano.apps.desktopsmslite.ui.listitem.AlertHelper;
import net.renlano.apps.desktopsmslite.ui.mainactivity.MainActivity;
import net.renlano.apps.desktopsmslite.util.BillingManager;
import net.renlano.apps.desktopsmslite.util.SimUtils;
import net.renlano.apps.desktopsmslite.util.StringReverser;

/**
 * Clients reach the instance through LocalBinder.getService and call the public methods directly;
 * most of them dereference connectionManager or licenseManager without a null check, so they rely
 * on onCreate having run.
 */
public class DesktopSmsService extends Service
{
    private final static String LOG_TAG = "DeskSMS:appsvc";

    /**
     * Every onBind call returns this one binder, and it hands out this service instance.
     */
    private final IBinder binder = new DesktopSmsService.LocalBinder();
    /**
     * Created in onCreate and destroyed in onDestroy; only updateActiveSubscriptions and
     * updateForegroundState check it for null.
     */
    private ConnectionService connectionManager;
    /**
     * Registered on the three SMS/MMS URIs; set to null only after a successful unregister and
     * replaced by reregisterObservers.
     */
    private SmsMmsContentObserver smsObserver;
    /**
     * Registered on the call log URI; same null-after-unregister rule as smsObserver.
     */
    private SmsMmsContentObserver callLogObserver;
    /**
     * Created in registerScreenReceiver, which must run before any lock call; it also holds the
     * wifi and multicast locks taken by updateForegroundState, startDiscovery and onCreate and
     * freed in updateForegroundState and onDestroy.
     */
    private WifiLockReceiver wifiLockReceiver;
    /**
     * Channel id returned by AlertHelper.createNotificationChannel in onCreate; used for the pair
     * request notification.
     */
    private String pairChannelId;
    /**
     * Channel id returned by AlertHelper.createNotificationChannel in onCreate; used for both
     * foreground notifications built in updateForegroundState.
     */
    private String foregroundChannelId;
    /**
     * Billing helper whose purchase state decides getLicenseType and whose setup callbacks start
     * the connection.
     */
    private BillingManager licenseManager;

    /**
     * Handles COM_DISCONNECT, which is also the broadcast sent by the Disconnect action of the
     * connected foreground notification.
     */
    private final BroadcastReceiver disconnectReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            connectionManager.disconnect();
        }
    };

    /**
     * Handles ACTION_FOREGROUND_SERVICE_STOP, the broadcast behind the stop action of the
     * not-connected notification; passing true also removes that notification.
     */
    private final BroadcastReceiver stopForegroundReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            stopForeground(true);
        }
    };

    /**
     * Handles the Decline action of the pair request notification: the COM_PAIR_REQUEST_RESULT
     * broadcast with result false is what the temporary receiver in waitForPairResult waits for,
     * so the blocked pairing thread wakes with a declined, not timed-out, result.
     */
    private final BroadcastReceiver declinePairReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Intent pairResultIntent = new Intent("net.renlano.libs.intercomlib.COM_PAIR_REQUEST_RESULT");
            pairResultIntent.putExtra("result", false);
            sendOrderedBroadcast(pairResultIntent, null);
            NotificationManagerCompat.from(getApplicationContext()).cancel(AppConstants.PAIR_REQUEST_NOTIFICATION_ID);
        }
    };

    /**
     * Non-null only from the Connected state until Disconnected or ConnectionInterrupted; written
     * by the connection listener and read by both change handlers on other threads.
     */
    private SyncState syncState;
    /**
     * Pending debounce timer for SMS/MMS changes; cancelled and replaced on each change, and
     * cancelled in onDestroy.
     */
    private Timer smsTimer;
    /**
     * Number of SMS/MMS changes since the last handled one; handleSmsMmsChange resets it to 0 on
     * entry.
     */
    private int smsChangeCount;

    /**
     * Monitor shared by waitForPairResult and its receiver; wait releases it so the receiver can
     * enter and notify.
     */
    private static final Object LOCK = new Object();

    /**
     * Runs on the observer's handler thread for every 20th change and on a Timer thread otherwise.
     * Sends only messages whose ids are newer than the stored ones, in batches of the configured
     * size: with a batch size of 10 and 25 forwarded messages, commands of 10, 10 and 5 entries
     * are sent.
     */
    private void handleSmsMmsChange()
    {
        // Read once: the connection listener clears the field on disconnect, on another thread.
        final SyncState syncState = this.syncState;
        // Reset before the early returns, so a run that sends nothing still restarts the count
        // toward the next immediate run.
        smsChangeCount = 0;
        if (connectionManager.getState() != ConnectionState.Connected) {
            return;
        }
        if (syncState == null) {
            return;
        }

        // Both stored ids are passed, so SMS and MMS rows are each read from their own last
        // position.
        SmsMmsUpdate smsMmsUpdate = SmsMmsUtils.loadNewMessages(getApplicationContext(), syncState.getLastSmsId(), syncState.getLastMmsId());

        if (smsMmsUpdate == null) {
            Log.e(LOG_TAG, "SmsMmsUtils.getSmsMmsMessagesWithIdGreaterThan returned NULL.");
            return;
        }

        Log.d(LOG_TAG, String.format("SmsMms data store change, new message count: %s", smsMmsUpdate.getMessages().size()));

        // A latest id of -1 leaves the stored id unchanged. The ids advance before anything is
        // sent, so messages in a batch that later fails to send are not read again.
        if (smsMmsUpdate.getLatestSmsId() != -1) {
            syncState.setLastSmsId(smsMmsUpdate.getLatestSmsId());
        }

        if (smsMmsUpdate.getLatestMmsId() != -1) {
            syncState.setLastMmsId(smsMmsUpdate.getLatestMmsId());
        }

        // The ids are already advanced here, so an empty update still moves the read position.
        if (smsMmsUpdate.getMessages().size() == 0) {
            return;
        }

        // The counter starts at 1 after its first increment, so a size of 0 or less never matches
        // and all messages go into the final command.
        int batchSize = AppPrefs.getConversationUpdateListSize(getApplicationContext());

        IclDataCommand<ConversationMessageData> updateCommand = new ConversationMessageUpdateDataCommand();
        int batchCounter = 0;

        try {
            for (net.renlano.apps.desktopsmslite.model.Message msg : smsMmsUpdate.getMessages())
            {
                // Only inbox, sent and outbox rows are forwarded; rows of any other folder type
                // are skipped and do not count toward a batch.
                if (msg.getFolderType() == Telephony.TextBasedSmsColumns.MESSAGE_TYPE_INBOX || msg.getFolderType() == Telephony.TextBasedSmsColumns.MESSAGE_TYPE_SENT || msg.getFolderType() == Telephony.TextBasedSmsColumns.MESSAGE_TYPE_OUTBOX)
                {
                    // A message whose conversation cannot be loaded is skipped and does not count
                    // toward a batch.
                    Conversation conversation = SmsMmsUtils.getConversation(getApplicationContext(), msg.getConversationId(), false);

                    if (conversation == null) {
                        continue;
                    }

                    // The conversation snippet is replaced with this message's text, so each entry
                    // carries its own message as the preview.
                    conversation.setSnippet(SmsMmsUtils.getMessageText(msg));

                    ConversationData dtoConversation = new ConversationData(0, conversation);
                    MessageData dtoMessage = new MessageData(0, msg);

                    updateCommand.addData(new ConversationMessageData(dtoConversation, dtoMessage));

                    batchCounter += 1;

                    // A full batch is sent right away and a new one is started.
                    if (batchCounter == batchSize) {
                        // sendCommand can throw, which ends the loop and skips every remaining
                        // batch, including the final partial one.
                        connectionManager.sendCommand(updateCommand);
                        updateCommand = new ConversationMessageUpdateDataCommand();
                        batchCounter = 0;
                    }
                }
            }

            // Sends the remaining partial batch; when the count was an exact multiple of the batch
            // size this command is empty and is not sent.
            if (updateCommand.getData().size() > 0) {
                connectionManager.sendCommand(updateCommand);
            }
        } catch (InterruptedException | ConnectionException e) {
            // Only logged; the stored ids stay advanced past the unsent messages.
            Log.e(LOG_TAG, String.format("processSmsMmsContentObserverChange error: %s", e.getMessage()), e);
        }
    }

    /**
     * The Handler is bound to the calling thread's Looper, so observer callbacks run there. Unlike
     * the SMS observer, every call log change calls handleCallLogChange at once, with no debounce.
     */
    private void registerCallLogObserver()
    {
        Log.d(LOG_TAG, "Register CallLog content observer.");

        this.callLogObserver = new SmsMmsContentObserver("CallLogObserver", new Handler(), new SmsChangeListener() {
            @Override
            public void onSmsChanged() {
                Log.d(LOG_TAG, "CallLog data store changed.");
                handleCallLogChange();
            }
        });

        try {
            // true also reports changes to URIs below the call log URI. When the permission is
            // missing the SecurityException is logged, and callLogObserver stays assigned though
            // it is not registered.
            getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, true, callLogObserver);
        } catch (SecurityException e) {
            Log.e(LOG_TAG, "Failed to register CallLog content observer.");
        }

    }
    /**
     * Receives the Decline broadcast from the pair request notification; as RECEIVER_NOT_EXPORTED
     * it takes broadcasts only from this app.
     */
    private void registerDeclinePairReceiver() {
        Log.d(LOG_TAG, "Register declinePairRequestReceiver receiver.");

        IntentFilter pairFilter = new IntentFilter();
        pairFilter.addAction(AppConstants.ACTION_PAIR_REQUEST_DECLINE);

        ContextCompat.registerReceiver(this, declinePairReceiver, pairFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Listens for COM_DISCONNECT; not exported, so only this app's broadcasts, such as the
     * foreground notification's Disconnect action, reach it.
     */
    private void registerDisconnectReceiver()
    {
        Log.d(LOG_TAG, "Register intercomlib disconnect receiver.");

        IntentFilter disconnectFilter = new IntentFilter();
        disconnectFilter.addAction("net.renlano.libs.intercomlib.COM_DISCONNECT");

        ContextCompat.registerReceiver(this, disconnectReceiver, disconnectFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Creates wifiLockReceiver, so it must run before onCreate's acquireMulticastLock; screen on
     * and off are system broadcasts, so the plain registerReceiver is used.
     */
    private void registerScreenReceiver()
    {
        Log.d(LOG_TAG, "Register screen on/off wifi lock manager/receiver.");
        IntentFilter screenFilter = new IntentFilter();
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);

        wifiLockReceiver = new WifiLockReceiver(this);
        registerReceiver(wifiLockReceiver, screenFilter);
    }

    /**
     * One observer watches three URIs, so a single new message can fire several callbacks; the 300
     * ms timer collapses such a burst into one handleSmsMmsChange run.
     */
    private void registerSmsObserver()
    {
        Log.d(LOG_TAG, "Register SMS content observer.");

        smsObserver = new SmsMmsContentObserver("SmsObserver", new Handler(), new SmsChangeListener() {
            @Override
            public void onSmsChanged() {
                Log.d(LOG_TAG, "SmsMms data store changed.");
                // Each change cancels the pending run, so a run happens only after 300 ms with no
                // further change.
                if (smsTimer != null) {
                    smsTimer.cancel();
                    smsTimer.purge();
                }
                smsChangeCount += 1;

                // Changes are debounced, but every 20th change is processed immediately.
                if (smsChangeCount % 20 == 0) {
                    handleSmsMmsChange();
                } else {
                    // A new Timer is made each time because a cancelled java.util.Timer cannot
                    // schedule new tasks.
                    smsTimer = new Timer();
                    smsTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            handleSmsMmsChange();
                        }
                    }, 300);
                }
            }
        });

        try {
            // Registered in order; a SecurityException on one URI skips the later registrations,
            // and smsObserver stays assigned.
            getContentResolver().registerContentObserver(Uri.parse("content://mms-sms/conversations"), true, smsObserver);
            getContentResolver().registerContentObserver(Uri.parse("content://mms"), true, smsObserver);
            getContentResolver().registerContentObserver(Uri.parse("content://sms"), true, smsObserver);
        } catch (SecurityException e) {
            Log.e(LOG_TAG, "Failed to register SMS/MMS content observer.");
        }
    }

    /**
     * Listens for ACTION_FOREGROUND_SERVICE_STOP from the not-connected notification's stop
     * action; not exported.
     */
    private void registerStopForegroundReceiver()
    {
        Log.d(LOG_TAG, "Register stop foreground service receiver.");

        IntentFilter stopForegroundFilter = new IntentFilter();
        stopForegroundFilter.addAction(AppConstants.ACTION_FOREGROUND_SERVICE_STOP);

        ContextCompat.registerReceiver(this, stopForegroundReceiver, stopForegroundFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Used when the app is in the foreground so its UI can show the prompt itself; it carries the
     * same three extras as the notification's confirm intent.
     */
    private void sendPairRequestBroadcast(DeviceIdentity deviceIdentity) {
        Intent pairIntent = new Intent("net.renlano.libs.intercomlib.COM_PAIR_REQUEST");
        pairIntent.putExtra("connectionTypeName", ConnectionTypes.getConnectionTypeName(getApplicationContext(), deviceIdentity.getType()));
        pairIntent.putExtra("deviceAddress", deviceIdentity.getDeviceId());
        pairIntent.putExtra("deviceName", deviceIdentity.getName());
        sendOrderedBroadcast(pairIntent, null);
    }

    /**
     * Publishes the active SIM subscriptions in the connection statistics. No access removes only
     * ActiveSubscriptions; a null list removes it and ActiveSubscriptionsSupported; any other list
     * marks support. Two subscriptions give two lines of the form id:A;ss:B;c:C;dn:D joined by a
     * newline.
     */
    private void updateActiveSubscriptions() {
        if (connectionManager == null) {
            return;
        }

        if (!SimUtils.canAccessSubscriptions(this)) {
            connectionManager.getStatistics().removeEntry("ActiveSubscriptions");
            return;
        }

        List<SubscriptionSummary> subs = SimUtils.getActiveSubscriptions(this);

        if (subs == null) {
            connectionManager.getStatistics().removeEntry("ActiveSubscriptions");
            connectionManager.getStatistics().removeEntry("ActiveSubscriptionsSupported");
            return;
        } else {
            connectionManager.getStatistics().putEntry("ActiveSubscriptionsSupported", "1");
        }

        // An empty list returns before writing, so an ActiveSubscriptions value from an earlier
        // call stays in place.
        if (subs.size() == 0) {
            return;
        }

        StringBuilder strSubs = new StringBuilder();
        SubscriptionSummary sub;

        for (int i = 0; i < subs.size(); i++) {
            sub = subs.get(i);
            if (i > 0) {
                strSubs.append("\n");
            }
            strSubs.append(String.format("id:%s;ss:%s;c:%s;dn:%s", sub.getSubscriptionId(), sub.getSimSlot(), sub.getCarrierName(), sub.getDisplayName()));
        }

        connectionManager.getStatistics().putEntry("ActiveSubscriptions", strSubs.toString());
    }

    /**
     * Builds a pair request notification: tapping it opens MainActivity with the device extras and
     * ACTION_PAIR_REQUEST, Accept opens MainActivity with ACTION_PAIR_REQUEST_ACCEPT, and Decline
     * sends the broadcast handled by declinePairReceiver.
     */
    private void showPairRequestNotification(DeviceIdentity deviceIdentity)
    {
        Intent confirmIntent = new Intent(getApplicationContext(), MainActivity.class);
        confirmIntent.putExtra("connectionTypeName", ConnectionTypes.getConnectionTypeName(getApplicationContext(), deviceIdentity.getType()));
        confirmIntent.putExtra("deviceAddress", deviceIdentity.getDeviceId());
        confirmIntent.putExtra("deviceName", deviceIdentity.getName());
        confirmIntent.setAction(AppConstants.ACTION_PAIR_REQUEST);
        confirmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        Random randomService = new Random();

        // Random request codes keep the two activity PendingIntents distinct from each other and
        // from earlier ones that FLAG_UPDATE_CURRENT would otherwise update.
        PendingIntent confirmPendingIntent = PendingIntent.getActivity(getApplicationContext(), randomService.nextInt(), confirmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent acceptIntent = new Intent(getApplicationContext(), MainActivity.class);
        acceptIntent.setAction(AppConstants.ACTION_PAIR_REQUEST_ACCEPT);

        PendingIntent acceptPendingIntent = PendingIntent.getActivity(getApplicationContext(), randomService.nextInt(), acceptIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // setAction replaces the action given to the constructor, so this broadcast carries
        // ACTION_PAIR_REQUEST_DECLINE, the action declinePairReceiver listens for.
        Intent declineIntent = new Intent(AppConstants.ACTION_FOREGROUND_SERVICE_STOP);
        declineIntent.setAction(AppConstants.ACTION_PAIR_REQUEST_DECLINE);

        // Fixed request code 0, so each new notification updates the same decline PendingIntent.
        PendingIntent declinePendingIntent = PendingIntent.getBroadcast(this, 0, declineIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        String message = String.format(getString(R.string.pair_request_notification_message), deviceIdentity.getName());

        NotificationCompat.Builder nb = new NotificationCompat.Builder(getApplicationContext(), pairChannelId)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(getString(R.string.pair_request_desktop_sms_pair_request))
                .setContentText(message)
                .setPriority(0)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentIntent(confirmPendingIntent)
                .addAction(0, getString(R.string.accept), acceptPendingIntent)
                .addAction(0, getString(R.string.decline), declinePendingIntent)
                .setAutoCancel(true);

        NotificationManagerCompat nm = NotificationManagerCompat.from(getApplicationContext());
        // Request and timeout notifications share one id, so cancelling first and then posting
        // replaces whichever one is showing.
        nm.cancel(AppConstants.PAIR_REQUEST_NOTIFICATION_ID);
        nm.notify(AppConstants.PAIR_REQUEST_NOTIFICATION_ID, nb.build());
    }

    /**
     * Shown only when a pair request timed out while the app was in the background; tapping it
     * opens MainActivity in a fresh task, and its shared id replaces the request notification.
     */
    private void showPairTimeoutNotification()
    {
        Intent confirmIntent = new Intent(getApplicationContext(), MainActivity.class);
        confirmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        Random randomService = new Random();

        PendingIntent confirmPendingIntent = PendingIntent.getActivity(getApplicationContext(), randomService.nextInt(), confirmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Posts on the channel constant directly rather than pairChannelId, the id
        // createNotificationChannel returned.
        NotificationCompat.Builder nb = new NotificationCompat.Builder(getApplicationContext(), AppConstants.PAIR_REQUEST_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(getString(R.string.application_title))
                .setContentText(getString(R.string.pair_request_timed_out_notification_message))
                .setPriority(0)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentIntent(confirmPendingIntent)
                .setAutoCancel(true);

        NotificationManagerCompat nm = NotificationManagerCompat.from(getApplicationContext());
        nm.cancel(AppConstants.PAIR_REQUEST_NOTIFICATION_ID);
        nm.notify(AppConstants.PAIR_REQUEST_NOTIFICATION_ID, nb.build());
    }

    /**
     * The field is cleared only after a successful unregister; when it is already null the call
     * only logs.
     */
    private void unregisterCallLogObserver()
    {
        Log.d(LOG_TAG, "Unregister CallLog content observer.");

        if (callLogObserver != null) {
            try {
                getContentResolver().unregisterContentObserver(callLogObserver);
                callLogObserver = null;
            } catch (Exception ex) {
                Log.e(LOG_TAG, ex.getMessage(), ex);
            }
        } else {
            Log.d(LOG_TAG, "CallLog content observer is NULL!");
        }
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered;
     * that case and any other failure are only logged.
     */
    private void unregisterDeclinePairReceiver() {
        Log.d(LOG_TAG, "Unregister declinePairRequestReceiver receiver.");

        try {
            unregisterReceiver(declinePairReceiver);
        } catch (Exception ex) {
            Log.e(LOG_TAG, ex.getMessage(), ex);
        }
    }

    /**
     * Same logging-only failure handling as the other unregister methods.
     */
    private void unregisterDisconnectReceiver()
    {
        Log.d(LOG_TAG, "Unregister intercomlib disconnect receiver.");

        try {
            unregisterReceiver(disconnectReceiver);
        } catch (Exception ex) {
            Log.e(LOG_TAG, ex.getMessage(), ex);
        }
    }

    /**
     * wifiLockReceiver is created during registration, so this expects registerScreenReceiver to
     * have run.
     */
    private void unregisterScreenReceiver()
    {
        Log.d(LOG_TAG, "Unregister screen on/off wifi lock manager/receiver.");

        try {
            unregisterReceiver(wifiLockReceiver);
        } catch (Exception ex) {
            Log.e(LOG_TAG, ex.getMessage(), ex);
        }
    }

    /**
     * The field is cleared only after a successful unregister; when it is already null the call
     * only logs.
     */
    private void unregisterSmsObserver()
    {
        Log.d(LOG_TAG, "Unregister SMS content observer.");

        if (smsObserver != null) {
            try {
                getContentResolver().unregisterContentObserver(smsObserver);
                smsObserver = null;
            } catch (Exception ex) {
                Log.e(LOG_TAG, ex.getMessage(), ex);
            }
        } else {
            Log.d(LOG_TAG, "SMS content observer is NULL!");
        }
    }

    /**
     * Same logging-only failure handling as the other unregister methods.
     */
    private void unregisterStopForegroundReceiver()
    {
        Log.d(LOG_TAG, "Unregister stop foreground service receiver.");

        try {
            unregisterReceiver(stopForegroundReceiver);
        } catch (Exception ex) {
            Log.e(LOG_TAG, ex.getMessage(), ex);
        }
    }

    /**
     * Registers a temporary receiver for COM_PAIR_REQUEST_RESULT and waits on LOCK for up to
     * timeout ms. timedOut starts true and only the receiver clears it, so no answer yields result
     * false, timed out true, while a decline yields false, false. One-element arrays let the
     * anonymous receiver write them. The receiver runs on the main thread, so this must be called
     * off it.
     */
    private PairingResult waitForPairResult(int timeout)
    {
        final boolean[] result = {false};
        final boolean[] timedOut = {true};

        BroadcastReceiver pairResultBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                synchronized (LOCK) {
                    timedOut[0] = false;

                    // A result broadcast without the extra counts as a refusal.
                    result[0] = intent.getBooleanExtra("result", false);
                    LOCK.notify();
                }
            }
        };

        IntentFilter isDeviceLockedFilter = new IntentFilter();
        isDeviceLockedFilter.addAction("net.renlano.libs.intercomlib.COM_PAIR_REQUEST_RESULT");
        ContextCompat.registerReceiver(this, pairResultBroadcastReceiver, isDeviceLockedFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // Blocks until the user answers the pair request or the timeout elapses.
        synchronized (LOCK) {
            try {
                // A timeout of 0 would wait with no limit, as Object.wait(0) does.
                LOCK.wait(timeout);
                // Unregistered only after a normal wake-up; an interrupt or other exception skips
                // this line.
                unregisterReceiver(pairResultBroadcastReceiver);
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (Exception ex) {
                Log.e(LOG_TAG, ex.getMessage(), ex);
            }
        }

        // Returns whatever the receiver wrote, or the initial false and true if it never ran.
        return new PairingResult(result[0], timedOut[0]);
    }

    /**
     * Builds the shared base of both foreground notifications: silent, no timestamp, tapping opens
     * the given activity; callers add their own action and pass it to startForeground.
     */
    private NotificationCompat.Builder buildForegroundNotification(String channelId, String title, String message, Class<?> activity) {
        Intent stopIntent = new Intent(this, activity);

        PendingIntent stopPendingIntent = PendingIntent.getActivity(this, 0, stopIntent, 0);

        NotificationCompat.Builder nb = new NotificationCompat.Builder(getApplicationContext(), channelId);
        nb.setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setContentText(message)
                .setShowWhen(false)
                .setSound(null)
                .setContentIntent(stopPendingIntent);

        return nb;
    }

    /**
     * Same flow as handleSmsMmsChange but called on every call log change without debounce or a
     * folder filter; each entry becomes one CallLogData. A CallLogException is logged and leaves
     * the update null, which ends the run.
     */
    private void handleCallLogChange()
    {
        // Read once: the connection listener clears the field on disconnect, on another thread.
        final SyncState syncState = this.syncState;
        if (connectionManager.getState() != ConnectionState.Connected) {
            return;
        }
        if (syncState == null) {
            return;
        }

        CallLogUpdate callLogUpdate = null;
        try {
            callLogUpdate = CallLogMapper.getCallLogItemsWithIdGreaterThan(getApplicationContext(), syncState.getLastCallLogId());
        } catch (CallLogException e) {
            Log.e(LOG_TAG, e.getMessage(), e);
        }

        if (callLogUpdate == null) {
            Log.e(LOG_TAG, "CallLogUtils.getCallLogItemsWithIdGreaterThan returned NULL.");
            return;
        }

        Log.d(LOG_TAG, String.format("CallLog data store change, new message count: %s", callLogUpdate.getItems().size()));

        // A last id of -1 keeps the stored id; the id advances before sending, so entries lost to
        // a send failure are not read again.
        if (callLogUpdate.getLastId() != -1) {
            syncState.setLastCallLogId(callLogUpdate.getLastId());
        }

        if (callLogUpdate.getItems().size() == 0) {
            return;
        }

        // With a batch size of 50 and 120 entries, commands of 50, 50 and 20 are sent; a size of 0
        // or less never matches, so all entries go in one command.
        int batchSize = AppPrefs.getCallLogUpdateListSize(getApplicationContext());

        IclDataCommand<CallLogData> updateCommand = new CallLogOnlineUpdateDataCommand();
        int batchCounter = 0;

        try {
            for (CallLogEntry entry : callLogUpdate.getItems())
            {
                updateCommand.addData(new CallLogData(entry));

                batchCounter += 1;

                // A full batch is sent right away and a new one is started.
                if (batchCounter == batchSize) {
                    connectionManager.sendCommand(updateCommand);
                    updateCommand = new CallLogOnlineUpdateDataCommand();
                    batchCounter = 0;
                }
            }

            if (updateCommand.getData().size() > 0) {
                connectionManager.sendCommand(updateCommand);
            }
        } catch (InterruptedException | ConnectionException e) {
            // Only logged; remaining batches are skipped and the stored id stays advanced.
            Log.e(LOG_TAG, String.format("processCallLogContentObserverChange error: %s", e.getMessage()), e);
        }
    }

    /**
     * Delegates to BillingManager; results go to the given listener, not to this service.
     */
    public void applyLicenseUpdate(LicenseLevel licenseLevel, BillingManager.InventoryListener listener)
    {
        licenseManager.querySkus(licenseLevel, listener);
    }

    /**
     * Delegates to BillingManager; getLicenseType reads whatever purchase state and response code
     * it leaves.
     */
    public void refreshLicense()
    {
        licenseManager.queryInventoryAsync();
    }

    /**
     * Auto-connect maps directly onto the connection manager's pairing flag.
     */
    public void setAutoConnectEnabled(boolean value)
    {
        connectionManager.setPairingEnabled(value);
    }

    public void setDeviceName(String deviceName)
    {
        connectionManager.setHostName(deviceName);
    }

    /**
     * An unknown id does nothing. When the device is the connected one, matched by a non-null
     * GUID, the link is dropped before the row is deleted, and COM_DEVICE_LIST_CHANGED tells
     * listeners to reload.
     */
    public void removeDevice(long deviceId)
    {
        RegisteredDeviceRepository deviceRepository = DatabaseProvider.getLegacyDatabase(this).getRegisteredDeviceRepository();

        RegisteredDevice device = deviceRepository.findById(deviceId);

        if (device == null) {
            return;
        }

        DeviceIdentity connectedDevice = connectionManager.getConnectedDevice();
        if (connectedDevice != null) {
            if (connectedDevice.getGuid() != null && connectedDevice.getGuid().equals(device.getGuid())) {
                connectionManager.disconnect();
            }
        }

        deviceRepository.deleteById(deviceId);

        Intent stopIntent = new Intent("net.renlano.libs.intercomlib.COM_DEVICE_LIST_CHANGED");
        sendOrderedBroadcast(stopIntent, null);
    }

    /**
     *
     * @param context Application context.
     */
    public void updateForegroundState(Context context)
    {
        // Three outcomes: connected shows the notification with a Disconnect action and takes the
        // wifi lock for Network links; not connected without keepRunning leaves the foreground
        // state; not connected with keepRunning shows the notification with a stop action.
        Log.d(LOG_TAG, "Update foreground service state and notification.");

        // The null check lets this run even when connectionManager has not been created.
        boolean isDeviceConnected = this.connectionManager != null && this.connectionManager.getState() == ConnectionState.Connected;
        boolean keepRunning = UserPrefs.isKeepServiceOnForeground(context);

        Log.d(LOG_TAG, String.format("Remote device connected: %s", isDeviceConnected));

        if (isDeviceConnected) {
            NotificationCompat.Builder nb = buildForegroundNotification(foregroundChannelId, getString(R.string.desktopsms_settings_background_service_running_title),
                    String.format(getString(R.string.desktopsms_service_device_is_connected_formatted_string), connectionManager.getConnectedDevice().getName()), MainActivity.class);

            Intent disconnectIntent = new Intent("net.renlano.libs.intercomlib.COM_DISCONNECT");

            PendingIntent disconnectPi = PendingIntent.getBroadcast(this, 0, disconnectIntent, 0);

            nb.addAction(android.R.drawable.ic_delete, getString(R.string.disconnect), disconnectPi);
            startForeground(AppConstants.FOREGROUND_NOTIFICATION_ID, nb.build());

            // Only Network connections take the wifi lock; other connection types leave it
            // released.
            if (this.connectionManager.getConnectedDevice().getType() == ConnectionType.Network) {
                wifiLockReceiver.acquireWifiLock();
            }
        } else {
            // Released on every not-connected path, before the keepRunning choice.
            wifiLockReceiver.releaseWifiLock();

            if (!keepRunning) {
                stopForeground(true);
            } else {
                NotificationCompat.Builder nb = buildForegroundNotification(foregroundChannelId, getString(R.string.desktopsms_settings_background_service_running_title),
                        getString(R.string.desktopsms_service_device_not_connected), MainActivity.class);

                Intent stopIntent = new Intent(AppConstants.ACTION_FOREGROUND_SERVICE_STOP);

                // Sends ACTION_FOREGROUND_SERVICE_STOP, which stopForegroundReceiver turns into
                // stopForeground(true).
                PendingIntent stopPendingIntent = PendingIntent.getBroadcast(this, 0, stopIntent, 0);

                nb.addAction(android.R.drawable.ic_delete, getString(R.string.desktopsms_service_stop_foreground), stopPendingIntent);
                startForeground(AppConstants.FOREGROUND_NOTIFICATION_ID, nb.build());
            }
        }
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent)
    {
        // Returns the same binder to every client.
        Log.d(LOG_TAG, "onBind");
        return binder;
    }

    /**
     * Order matters here: the registry is filled before the serializer is built, both channels
     * exist before any notification, and connectionManager.start is called only from the billing
     * callbacks, so the connection starts only after billing setup ends in success or error.
     */
    @Override
    public void onCreate()
    {
        super.onCreate();

        Log.d(LOG_TAG, "onCreate");

        Context applicationContext = getApplicationContext();

        ObjectCreatorRegistry registry = new ObjectCreatorRegistry();
        registry.register(IclCommand.NAME, new RequestCommandFactory(this));
        registry.register(IclCommandResult.NAME, new ResultCommandFactory());
        registry.register(IclDataBase.typeName, new DataObjectRegistry());

        foregroundChannelId = AlertHelper.createNotificationChannel(applicationContext, AppConstants.FG_SERVICE_CHANNEL_ID, AppConstants.FG_SERVICE_NAME,
                AppConstants.FG_SERVICE_DESCRIPTION, false);

        pairChannelId = AlertHelper.createNotificationChannel(applicationContext, AppConstants.PAIR_REQUEST_CHANNEL_ID, "DesktopSMS",
                "DesktopSMS pair requests", true);

        // VERSION_NAME must have at least two dot-separated numeric parts: for a name of the form
        // X.Y.Z, X becomes the major and Y the minor version and Z is ignored; fewer parts or a
        // non-numeric part throws here.
        String[] appVersionParts = BuildConfig.VERSION_NAME.split("\\.");

        int majorVersion = Integer.parseInt(appVersionParts[0]);
        int minorVersion = Integer.parseInt(appVersionParts[1]);

        connectionManager = new ConnectionService(this,
                AppConstants.APP_NAME,
                majorVersion,
                minorVersion,
                DeviceSettings.getDeviceGuid(applicationContext),
                DeviceSettings.getDeviceName(applicationContext),
                AppConstants.APP_UUID,
                new XmlObjectSerializer(registry, XmlObjectSerializer.PropertyValueEncoding.Base64),
                DatabaseProvider.getLegacyDatabase(getApplicationContext()));

        // The second argument joins the five reverse2 results in order. Both setup outcomes
        // publish IsUnlocked as the numeric license level and start the connection.
        licenseManager = new BillingManager(this,
                String.format("%s%s%s%s%s",
                        StringReverser.reverse2("03hAgf/VquLNphFDcBHbVwslqCUOqGildHH5FvsdKPiAEQACKgCBIIMA8QACOAAFEQAB0w9GikhqkgBNAjIBIIM"),
                        StringReverser.reverse2("9d4bTpdPf9foknBhaiPFdIA1T+K1ppRSAtAO/SSjAvjkbcz1Ncpfd2fUkkZibUol6O3QyNplAbEp8"),
                        StringReverser.reverse2("rXv7Dxpo7wsMGNdHpqNqDRWrKDJvQGHf9xDHuet9GBtvAswPLHeJIVhJaoNmEuKAcAtxfGqIa5m2o"),
                        StringReverser.reverse2("h6O7eHUOAPZ66TgJ34Fs5VbnP/HbmI2S4nC2YO63Y1X3aLX4ffjrUeoZO5aFng1prcGNzuVqpzUtJ"),
                        StringReverser.reverse2("BAQADIwGbPxvbaFdZ6MdWadrpfAeNuCSYZVHjCYjo2Q7ihQBsQxIsxr/JNrhKUF9u1pTdtgGFO")),
                new BillingManager.BillingListener()
                {
                    @Override
                    public void onBillingError(int responseCode)
                    {
                        connectionManager.getStatistics().putEntry("IsUnlocked", String.valueOf(getLicenseType().getValue()));
                        connectionManager.start();
                    }

                    @Override
                    public void onSetupFinished()
                    {
                        connectionManager.getStatistics().putEntry("IsUnlocked", String.valueOf(getLicenseType().getValue()));
                        connectionManager.start();
                    }

                    @Override
                    public void onPurchasesLoaded(int responseCode, List<Purchase> purchases)
                    {
                        // Purchase updates refresh IsUnlocked and announce the response code in a
                        // broadcast; they do not start the connection.
                        connectionManager.getStatistics().putEntry("IsUnlocked", String.valueOf(getLicenseType().getValue()));
                        Intent intent = new Intent("net.renlano.apps.desktopsmsliteLICENSING_CHANGED");
                        intent.putExtra("ResponseCode", responseCode);
                        sendOrderedBroadcast(intent, null);
                    }
                });

        try {
            // Any failure while recording DeviceInfo is ignored and startup continues.
            connectionManager.getStatistics().putEntry("DeviceInfo", String.format("%s|%s", Build.MANUFACTURER, Build.MODEL));
        } catch (Exception ex) {
        }

        // The stored pairing preference sets the initial pairing flag; setAutoConnectEnabled
        // changes it later.
        connectionManager.setPairingEnabled(PairingPreferences.isAvailableForPairing(this));
        // Called for every state change. ConnectionEstablished refreshes purchases and
        // subscriptions; Connected creates a fresh SyncState; Disconnected or
        // ConnectionInterrupted clears it; every state is then broadcast as
        // COM_WIFI_STATE_CHANGED.
        connectionManager.addStateListener(new StateListener() {
            @Override
            public void onStateChanged(DeviceIdentity device, ConnectionState state, String detail)
            {
                Log.v(LOG_TAG, String.format("Connection state changed: %s (remote device: %s, message: %s).", state, device, detail));

                if (state == ConnectionState.ConnectionEstablished) {
                    licenseManager.queryPurchases();
                    updateActiveSubscriptions();
                }

                if (state == ConnectionState.Connected) {
                    // Seeding with the current latest ids means messages and calls that already
                    // exist are not sent as updates; only later rows are.
                    syncState = new SyncState();
                    syncState.setLastSmsId(SmsMmsUtils.getLastSmsId(getApplicationContext()));
                    syncState.setLastMmsId(SmsMmsUtils.getLastMmsId(getApplicationContext()));

                    try {
                        // A failure here is only logged, and the SMS and MMS ids set above still
                        // apply.
                        syncState.setLastCallLogId(CallLogMapper.getLatestCallLogId(getApplicationContext()));
                    } catch (CallLogException e) {
                        Log.e(LOG_TAG, e.getMessage(), e);
                    }

                    if (PairingPreferences.isPlayNotificationEnabled(DesktopSmsService.this)) {
                        enableBackgroundService();
                    }

                    updateForegroundState(getApplicationContext());
                }

                if (state == ConnectionState.Disconnected || state == ConnectionState.ConnectionInterrupted) {
                    syncState = null;
                    updateForegroundState(getApplicationContext());
                }

                Intent intent = new Intent("net.renlano.libs.intercomlib.COM_WIFI_STATE_CHANGED");
                intent.putExtra("connectionState", state);
                // The device extras are added only when a device is given; otherwise the broadcast
                // carries just the state.
                if (device != null) {
                    intent.putExtra("deviceGuid", device.getGuid());
                    intent.putExtra("deviceAddress", device.getDeviceId());
                    intent.putExtra("connectionTypeCode", ConnectionTypes.getConnectionTypeCode(device.getType()));
                }

                sendOrderedBroadcast(intent, null);
            }
        });
        // Blocks the calling thread for up to 30000 ms, that is 30 seconds. A timeout while the
        // app is in the background posts the timeout notification; any other outcome broadcasts
        // COM_PAIR_REQUEST_DISMISS so an open prompt can close.
        connectionManager.setPairRequestHandler(new PairingRequestCallback() {
            @Override
            public void onPairingRequested(PairingRequest request) {
                if (DesktopSmsApp.isForeground()) {
                    sendPairRequestBroadcast(request.getDevice());
                } else {
                    showPairRequestNotification(request.getDevice());
                }

                request.setPairingResult(waitForPairResult(30000));

                if (request.getPairingResult().isTimedOut() && !DesktopSmsApp.isForeground()) {
                    showPairTimeoutNotification();
                } else {
                    Intent intent = new Intent("net.renlano.libs.intercomlib.COM_PAIR_REQUEST_DISMISS");
                    sendOrderedBroadcast(intent, null);
                }
            }
        });
        connectionManager.setConnectionListener(new CompletionCallback() {
            @Override
            public void onComplete() {
                // Each completed connection asks listeners to reload the device list.
                Intent stopIntent = new Intent("net.renlano.libs.intercomlib.COM_DEVICE_LIST_CHANGED");
                sendOrderedBroadcast(stopIntent, null);
            }
        });

        // registerScreenReceiver must come before acquireMulticastLock, since it creates
        // wifiLockReceiver.
        registerSmsObserver();
        registerCallLogObserver();
        registerDisconnectReceiver();
        registerScreenReceiver();
        registerStopForegroundReceiver();
        registerDeclinePairReceiver();

        // Held from here until onDestroy; startDiscovery acquires it again.
        wifiLockReceiver.acquireMulticastLock();

        // Publishes subscriptions at startup; ConnectionEstablished and reregisterObservers
        // refresh them later.
        updateActiveSubscriptions();
    }

    @Override
    public void onDestroy()
    {
        // Observers and receivers go first, so no new change callback reaches connectionManager
        // after destroy.
        super.onDestroy();

        Log.d(LOG_TAG, "onDestroy");

        unregisterSmsObserver();
        unregisterCallLogObserver();
        unregisterScreenReceiver();
        unregisterDisconnectReceiver();
        unregisterStopForegroundReceiver();
        unregisterDeclinePairReceiver();

        connectionManager.destroy();

        // Released here, as onCreate acquired the multicast lock; a pending SMS change is dropped.
        wifiLockReceiver.releaseMulticastLock();
        // Also released here in case a Network connection was still holding the wifi lock.
        wifiLockReceiver.releaseWifiLock();
        if (smsTimer != null) {
            smsTimer.cancel();
        }

        Log.d(LOG_TAG, "onDestroy finished");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        Log.d(LOG_TAG, "onStartCommand");
        // START_STICKY asks the system to recreate the service after it is killed; the start
        // intent is not read.
        return START_STICKY;
    }

    public void startDiscovery()
    {
        // Only takes the multicast lock again; within this service it is released only in
        // onDestroy.
        wifiLockReceiver.acquireMulticastLock();
    }

    public void disconnectDevice()
    {
        this.connectionManager.disconnect();
    }

    public void startForegroundIfNeeded()
    {
        // enableBackgroundService is called only when the user preference for notification on sent
        // messages is set.
        if (UserPrefs.isPlayNotificationOnMessageSent(this)) {
            enableBackgroundService();
        }
    }

    public void enableBackgroundService()
    {
        // Delegates to AlertHelper.alertUser with true; called on Connected and from
        // startForegroundIfNeeded.
        AlertHelper.alertUser(this, true);
    }

    public DeviceIdentity getConnectedDevice()
    {
        // May return null when nothing is connected, as removeDevice's null check allows.
        return this.connectionManager.getConnectedDevice();
    }

    /**
     * Picks the highest license found, checking in order subscription, perpetual, personal plus,
     * personal. A missing billing helper or a non-zero last response gives FREE; with both the
     * personal and the pro subscription purchased, PROFESSIONAL_SUBSCRIPTION wins.
     */
    public LicenseLevel getLicenseType()
    {
        // A response code of 0 means the billing inventory was queried successfully.
        if (licenseManager == null || licenseManager.getLastResponseCode() != 0) {
            return LicenseLevel.FREE;
        }

        if (licenseManager.isPurchased("dsms.lite.pro.subscription")) {
            return LicenseLevel.PROFESSIONAL_SUBSCRIPTION;
        }

        if (licenseManager.isPurchased("dsms.lite.pro.perpetual") || licenseManager.isPurchased("dsms.lite.pro.perpetual.upgrade")) {
            return LicenseLevel.PROFESSIONAL_PERPETUAL;
        }

        if (licenseManager.isPurchased("dsms.lite.personalplus") || licenseManager.isPurchased("dsms.lite.personalplus.upgrade")) {
            return LicenseLevel.PERSONAL_PLUS;
        }

        if (licenseManager.isPurchased("dsms.lite.personal")) {
            return LicenseLevel.PERSONAL;
        }

        return LicenseLevel.FREE;
    }

    /**
     * Replaces both observers with new ones and republishes subscriptions; a registration that
     * failed earlier with SecurityException gets another attempt.
     */
    public void reregisterObservers()
    {
        unregisterSmsObserver();
        registerSmsObserver();

        unregisterCallLogObserver();
        registerCallLogObserver();

        updateActiveSubscriptions();
    }

    /**
     * Delegates to BillingManager, which runs the flow from the given activity.
     */
    public void launchPurchaseFlow(Activity activity, String sku, String oldSku)
    {
        licenseManager.launchPurchaseFlow(activity, sku, oldSku);
    }

    /**
     * Gives clients in the same process direct access to the running service instance.
     */
    public class LocalBinder extends Binder
    {
        public DesktopSmsService getService()
        {
            return DesktopSmsService.this;
        }
    }
}
