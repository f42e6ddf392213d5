/*
 * Delivers a push message to the app's receiver as the push service's broadcast would. It then
 * checks the posted notification, its sound and channel, and that tapping it opens the splash,
 * which shows the message in a dialog. The sound comes from the notification_sound preference,
 * written before each broadcast. The main looper is idled after each broadcast so the receiver has
 * posted before the checks. A second message, sent after the preference is emptied, must land on a
 * channel without sound.
 */
package com.weldaza.fma.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.weldaza.fma.AppDriver;
import com.weldaza.fma.StubServersRunning;
import com.weldaza.fma.views.InitLocationActivity;
import com.weldaza.fma.views.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Job of issues 11 and 14: a push message shows as a notification, on a channel with the chosen
 * sound, whose tap opens the app with it.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessageJobTest extends StubServersRunning {

    private static final String SOUND = "content://media/internal/audio/media/7";

    @Test
    public void pushMessageIsNotifiedWithChosenSoundAndShownBySplash() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        // commit writes the preference synchronously, so it is in place before the receiver runs.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("notification_sound", SOUND).commit();

        // The push service's delivery: the receive intent for this package, as GCM sends it.
        Intent receive = new Intent("com.google.android.c2dm.intent.RECEIVE");
        // The category must be the app's package name for the app's receiver to match, and exactly
        // one receiver must take the intent.
        receive.addCategory(context.getPackageName());
        receive.putExtra("message", "Pool closed on Sunday");
        assertEquals(1, context.getPackageManager().queryBroadcastReceivers(receive, 0).size());
        context.sendBroadcast(receive);
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals("Pool closed on Sunday", shadowOf(notification).getContentText().toString());
        assertEquals(Uri.parse(SOUND), notification.sound);
        // The sound is checked on both the notification and its channel, since on channel-based
        // Android versions the channel's sound is the one played.
        assertEquals(Uri.parse(SOUND), manager.getNotificationChannel(notification.getChannelId()).getSound());

        // The tap: the content intent starts the splash with the message.
        notification.contentIntent.send();
        // Sending the content intent starts an activity, which Robolectric records instead of
        // launching; the driver then starts that same intent.
        Intent started = shadowOf(context).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), started.getComponent().getClassName());
        AppDriver app = new AppDriver();
        app.start(started);
        AlertDialog dialog = (AlertDialog) app.dialog();
        assertEquals("Pool closed on Sunday", shadowOf(dialog).getMessage().toString());

        // Confirming the message dialog moves on to the location setup screen.
        app.click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(app.screen(), app.current() instanceof InitLocationActivity);

        // After "Silent" is chosen, the next message goes on a channel with no sound.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("notification_sound", "").commit();
        context.sendBroadcast(receive);
        shadowOf(Looper.getMainLooper()).idle();
        // The first channel already has the chosen sound, and a channel's sound cannot change once
        // it is created, so a null sound here means a different channel.
        Notification silent = shadowOf(manager).getAllNotifications().get(0);
        assertNull(manager.getNotificationChannel(silent.getChannelId()).getSound());
    }
}
