/*
 * Sends one text message to a list of recipients and reports the outcome with a SendSmsResult that
 * echoes the request's messageId and messageGuid. readFrom fills the fields from a PropertyGroup,
 * and createGroup writes them back under the same keys. execute may trim the body and recipient
 * list for the free license level and picks an SmsManager for the subscription. It splits the body
 * into parts, sends them to each recipient in turn with a pause after each successful send, and
 * collects failed recipients into the FAILED message. Any exception escaping these steps is turned
 * into a FAILED result instead of propagating.
 */
package net.renlano.apps.desktopsmslite.command;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.telephony.SmsManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;

import app.connection.service.CommandExecutionContext;
import app.settings.PropertyGroup;
import app.settings.PropertyValueException;
import icl.ExecutionMode;
import icl.IclCommand;
import icl.IclCommandResult;
import net.renlano.apps.desktopsmslite.DesktopSmsService;
import net.renlano.apps.desktopsmslite.license.LicenseLevel;
import net.renlano.apps.desktopsmslite.smsmms.SmsDeliveredReceiver;
import net.renlano.apps.desktopsmslite.smsmms.SmsSentReceiver;

public class SendSmsCommand extends IclCommand {

    private static final String LOG_TAG = "SendSmsCommand";

    public static final String COMMAND_NAME = "sendsms.dsms.cmd.icl";

    /**
     * Supplies the license level and is asked to start foreground work once at least one message
     * was sent.
     */
    private final DesktopSmsService service;

    private static final int MIN_VERSION = 1;
    private static final int MAX_VERSION = 1;

    private String[] recipients;

    private String body;

    /**
     * Not used for sending. It and messageGuid are copied into every result so the receiver can
     * match it to its request.
     */
    private long messageId;

    private String scAddress;

    /**
     * The delay is in seconds between recipients, and -1 selects the 1-second default.
     */
    private double customThrottlingDelay;

    /**
     * -1 means no subscription was given, and the default SmsManager is used.
     */
    private int subscriptionId;

    private String messageGuid;

    public SendSmsCommand(DesktopSmsService service) {
        this.service = service;
    }

    @Override
    public String getKey() {
        return COMMAND_NAME;
    }

    @Override
    public PropertyGroup createGroup() throws PropertyValueException {
        // The keys must stay identical to those read in readFrom for a command to survive a round
        // trip.
        PropertyGroup g = super.createGroup();
        g.putStringArray("Recipients", recipients);
        g.putString("Body", body);
        g.putLong("MessageId", messageId);
        g.putString("ScAddress", scAddress);
        g.putDouble("CustomThrottlingDelay", customThrottlingDelay);
        g.putInt("SubscriptionId", subscriptionId);
        g.putString("MessageGuid", messageGuid);
        return g;
    }

    @Override
    public int getMajorVersion() {
        return MAX_VERSION;
    }

    @Override
    public int getMinorVersion() {
        return MIN_VERSION;
    }

    @Override
    public void readFrom(PropertyGroup propertyGroup) throws PropertyValueException {
        super.readFrom(propertyGroup);

        recipients = propertyGroup.getStringArray("Recipients");
        body = propertyGroup.getString("Body");
        // Absent numeric values fall back to -1, the sentinel that execute checks for the delay
        // and subscription.
        messageId = propertyGroup.getLong("MessageId", -1L);
        scAddress = propertyGroup.getString("ScAddress");
        customThrottlingDelay = propertyGroup.getDouble("CustomThrottlingDelay", -1);
        subscriptionId = propertyGroup.getInt("SubscriptionId", -1);
        messageGuid = propertyGroup.getString("MessageGuid");
    }

    @Override
    public IclCommandResult execute(CommandExecutionContext context) {
        try {
            // A null recipients array throws NullPointerException here, which the outer catch
            // turns into a FAILED result.
            if (recipients.length == 0) {
                return new SendSmsResult(getGuid(), IclCommandResult.STATUS_OK, "Recipients list is empty, nothing to send.", messageId, messageGuid);
            }

            // Free license: limit message length and number of recipients.
            if (service.getLicenseType() == LicenseLevel.FREE) {
                // A 100-character body is cut to its first 80 characters before it is split into
                // parts.
                if (body.length() > 80) {
                    body = body.substring(0, 80);
                }
                if (recipients.length > 10) {
                    // Only the first 10 recipients are kept. Later ones are silently dropped and
                    // not reported as failed.
                    recipients = Arrays.copyOf(recipients, 10);
                }
            }

            ArrayList<PendingIntent> sentPendingIntents = new ArrayList<>();
            ArrayList<PendingIntent> deliveredPendingIntents = new ArrayList<>();

            Intent sentIntent = new Intent(context.getContext(), SmsSentReceiver.class);
            // A single PendingIntent for each receiver is reused for every part and every
            // recipient.
            PendingIntent sentPI = PendingIntent.getBroadcast(context.getContext(), 0, sentIntent, 0);

            Intent deliverIntent = new Intent(context.getContext(), SmsDeliveredReceiver.class);
            PendingIntent deliverPI = PendingIntent.getBroadcast(context.getContext(), 0, deliverIntent, 0);

            SmsManager smsManager;
            // A per-subscription manager is only requested on API 22 (LOLLIPOP_MR1) and above.
            // Otherwise, or when it is unavailable, the default manager is used.
            if (subscriptionId != -1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                try {
                    smsManager = SmsManager.getSmsManagerForSubscriptionId(subscriptionId);
                    if (smsManager == null) {
                        smsManager = SmsManager.getDefault();
                    }
                } catch (Exception ex) {
                    // Fall back to the default manager if the subscription cannot be used.
                    smsManager = SmsManager.getDefault();
                }
            }
            else {
                smsManager = SmsManager.getDefault();
            }

            ArrayList<String> parts = smsManager.divideMessage(body);

            Log.d(LOG_TAG, "Message parts count: " + parts.size());

            // The sent and delivered lists each get one entry per part, matching the sizes of the
            // parts list passed to sendMultipartTextMessage.
            for (int i = 0; i < parts.size(); ++i) {
                sentPendingIntents.add(i, sentPI);
                deliveredPendingIntents.add(i, deliverPI);
            }

            int sent = 0;
            int failed = 0;
            int totalSentMessages = 0;
            int totalFailedMessages = 0;

            StringBuilder rows = new StringBuilder();

            // For example, 2.5 gives 2500 ms, -1 gives 1000 ms and 0 gives no pause. The cast
            // truncates, so 0.0019 becomes 1 ms.
            int interval = customThrottlingDelay != -1 ? (int) (customThrottlingDelay * 1000) : 1000;

            for (String recipient : recipients) {
                Log.d(LOG_TAG, String.format("Sending SMS to: %s", recipient));
                // Despite its name, this counts every attempted recipient, failures included, and
                // it is reported as the total in the failure message.
                totalSentMessages += 1;

                try {
                    smsManager.sendMultipartTextMessage(recipient, scAddress, parts, sentPendingIntents, deliveredPendingIntents);

                    // The pause follows only a successful send call. An interruption during the
                    // sleep lands in the catch below and counts that recipient as failed.
                    Thread.sleep(interval);

                    sent += 1;

                } catch (Exception ex) {
                    // Only the first 25 failed recipients are listed.
                    if (failed < 25) {
                        // Names are joined with ", ", for example "a, b, c".
                        rows.append(rows.length() == 0 ? recipient : ", " + recipient);
                    }
                    failed += 1;
                    totalFailedMessages += 1;
                    Log.e(LOG_TAG, String.format("Failed to send message to recipient: '%s'", recipient));
                }
            }

            // Foreground start is requested once per command, and only if at least one send call
            // succeeded.
            if (sent > 0) {
                service.startForegroundIfNeeded();
            }

            // rows is non-empty exactly when at least one recipient failed, because the first
            // failure is always appended.
            if (rows.length() > 0) {
                // With 30 failures, the first 25 names are listed followed by "(+ 5 more)".
                String failedRows = failed <= 25 ? rows.toString() : String.format("%s (+ %s more)", rows.toString(), failed - 25);
                String message = String.format("Failed to send message to one or more recipients. Total messages: %s, failed recipients: %s (%s).", totalSentMessages, totalFailedMessages, failedRows);

                return new SendSmsResult(getGuid(), IclCommandResult.STATUS_FAILED, message, messageId, messageGuid);
            }
            else {
                return new SendSmsResult(getGuid(), IclCommandResult.STATUS_OK, messageId, messageGuid);
            }
        } catch (Exception ex) {
            String message = String.format("Error sending message: %s", ex.getMessage());
            Log.e(LOG_TAG, message);
            return new SendSmsResult(getGuid(), IclCommandResult.STATUS_FAILED, message, messageId, messageGuid);
        }
    }

    @Override
    public ExecutionMode getExecutionMode() {
        return ExecutionMode.ParallelExecution;
    }

    @Override
    public boolean isSingleInstance() {
        return true;
    }
}
