/*
 * Static helpers for user alerts: registering a notification channel and sounding the default
 * notification tone with an optional vibration. createNotificationChannel works only on Android O
 * and later, where channels exist; alertUser always plays the tone first and then, if asked,
 * checks the ringer mode before vibrating. The tone is played by a MediaPlayer that releases
 * itself when playback ends or when setup throws.
 */
package net.renlano.apps.desktopsmslite.ui.listitem;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;

import java.io.IOException;

public class AlertHelper {
    /**
     * Creates the channel at default importance and returns channelId; below Android O it does
     * nothing and returns an empty string. With playSound false the channel's sound is set to
     * null, so its notifications make no sound.
     */
    public static String createNotificationChannel(Context context, String channelId, String channelName, String description, boolean playSound) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
            channel.setDescription(description);

            if (!playSound) {
                channel.setSound(null, null);
            }

            // Register the channel with the system.
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            if (notificationManager != null)
                notificationManager.createNotificationChannel(channel);

            return channelId;
        }

        return "";
    }

    public static void alertUser(Context context, boolean vibtateIfSilent) {
        playDefaultRingtone(context);

        if (vibtateIfSilent) {
            AudioManager am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
            if (am == null)
                return;

            // Only RINGER_MODE_VIBRATE leads to the 500 ms vibration; silent and normal modes
            // return without vibrating.
            switch (am.getRingerMode())
            {
                case AudioManager.RINGER_MODE_SILENT:
                    return;
                case AudioManager.RINGER_MODE_NORMAL:
                    return;
                case AudioManager.RINGER_MODE_VIBRATE:
                    Vibrator vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);

                    if (vibrator == null)
                        return;

                    vibrator.vibrate(500);
                    break;
            }
        }
    }

    /**
     * Plays default notification sound
     */
    @SuppressWarnings("deprecation")
    private static void playDefaultRingtone(Context context) {
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        MediaPlayer mp = new MediaPlayer ();
        try {
            mp.setDataSource(context, notification);
            mp.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
            // prepare runs synchronously, so start follows only once the data source is loaded;
            // the completion listener is set before start so the player is released when the tone
            // finishes.
            mp.prepare();
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
            {
                public void onCompletion(MediaPlayer pMp)
                {
                    pMp.release();
                }
            });
            mp.start();
        } catch (IllegalArgumentException e) {
            // Each failure path releases the player here, since the completion listener never
            // fires for a player that did not start.
            e.printStackTrace();
            mp.release();
        } catch (SecurityException e) {
            e.printStackTrace();
            mp.release();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            mp.release();
        } catch (IOException e) {
            e.printStackTrace();
            mp.release();
        }
    }
}
