package com.weldaza.fma.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.weldaza.fma.R;
import com.weldaza.fma.views.SplashActivity;

/**
 * Receives the push messages GCM delivers (com.google.android.c2dm.intent.RECEIVE, declared in the
 * manifest) and posts each one as a notification with the sound chosen in the settings. Tapping the
 * notification opens SplashActivity with the message in {@link GCMHelper#EXTRA_MESSAGE}.
 */
public class GCMBroadcastReceiver extends BroadcastReceiver {
    /**
     * The extra of the receive intent that holds the text the server sent.
     */
    private static final String MESSAGE_KEY = "message";
    private static final String CHANNEL_ID = "messages";
    // A later message replaces the notification of an earlier one.
    private static final int NOTIFICATION_ID = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        String message = intent.getStringExtra(MESSAGE_KEY);

        Intent splashIntent = new Intent(context, SplashActivity.class);
        splashIntent.putExtra(GCMHelper.EXTRA_MESSAGE, message);
        // FLAG_UPDATE_CURRENT puts the newest message into the pending intent; from Android 12 a
        // pending intent must also say whether it is mutable.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, splashIntent, flags);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.icon)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(message)
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        // An empty value is the "silent" choice of the settings screen.
        String sound = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(context.getString(R.string.preference_key_notification_sound), "");
        if (!"".equals(sound)) {
            builder.setSound(Uri.parse(sound));
        }
        Notification notification = builder.getNotification();

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android 8.0 a notification is shown only on a channel, which this support library
        // does not know about, so the channel is set on the built notification. The channel's
        // sound is what plays and can't change once created: each chosen sound gets its own channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID + sound,
                    context.getString(R.string.notification_channel_name),
                    NotificationManager.IMPORTANCE_DEFAULT);
            channel.setSound(notification.sound, Notification.AUDIO_ATTRIBUTES_DEFAULT);
            notificationManager.createNotificationChannel(channel);
            notification = Notification.Builder.recoverBuilder(context, notification)
                    .setChannelId(channel.getId())
                    .build();
        }
        notificationManager.notify(NOTIFICATION_ID, notification);
    }
}
