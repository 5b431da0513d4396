/*
 * Tests the reminder path. An alarm scheduled by NotificationHelper is fired by sending its
 * PendingIntent, and the notification with id 1761 on channel DAILY_REMINDER is checked. The
 * notification's two actions are then broadcast to SMActionReceiver. setUp marks the app as closed
 * through SmartManager, because an open app is expected to get no reminder.
 */
package com.lanlenia.mattendance659240;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
    private Application app;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The open flag is held in the SmartManager instance, so each test resets it rather than
        // relying on earlier state.
        SmartManager.getInstance().setAppOpen(false);
    }

    private void fireAlarm() throws Exception {
        // Any time would do, 08:20 here, because the test fires the alarm at once by sending its
        // operation.
        NotificationHelper.scheduleRepeatingRTCNotification(app, 8, 20, NotificationHelper.SHIFT_START_ALARM);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        alarm.operation.send();
        // Idling lets the receiver reached through the PendingIntent run before the notification
        // is looked up.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void alarmPostsTheReminderWithItsTwoActionsExceptOnSunday() throws Exception {
        fireAlarm();
        Notification posted = shadowOf(notifications).getNotification(1761);
        // On a Sunday no notification is expected, so the outcome of this test depends on the day
        // it runs.
        if (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            assertNull(posted);
            return;
        }
        assertEquals("DAILY_REMINDER", posted.getChannelId());
        assertEquals("tap IN/OUT to punch attendance.", posted.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("DISMISS", posted.actions[0].title);
        assertEquals("IN/OUT", posted.actions[1].title);
        // The channel is expected to be created with high importance.
        assertEquals(NotificationManager.IMPORTANCE_HIGH, notifications.getNotificationChannel("DAILY_REMINDER").getImportance());
    }

    @Test
    public void noReminderWhileTheAppIsOpen() throws Exception {
        SmartManager.getInstance().setAppOpen(true);
        fireAlarm();
        assertNull(shadowOf(notifications).getNotification(1761));
    }

    private void postReminder() {
        // Posts a notification under the same id and channel directly, so the action tests need no
        // alarm.
        notifications.notify(1761, new Notification.Builder(app, "DAILY_REMINDER").setContentText("reminder").build());
    }

    @Test
    public void inOutButtonOpensQuickMarkAndClearsTheReminder() {
        postReminder();
        // The YES_ACTION broadcast must start QuickMark with FLAG_ACTIVITY_NEW_TASK, since it is
        // started from a receiver rather than an activity, and must cancel notification 1761.
        app.sendBroadcast(new Intent(app, SMActionReceiver.class).setAction(app.getPackageName() + ".YES_ACTION"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(QuickMark.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertNull(shadowOf(notifications).getNotification(1761));
    }

    @Test
    public void dismissButtonOnlyClearsTheReminder() {
        postReminder();
        // NO_ACTION must start nothing and only cancel the notification.
        app.sendBroadcast(new Intent(app, SMActionReceiver.class).setAction(app.getPackageName() + ".NO_ACTION"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(shadowOf(notifications).getNotification(1761));
    }
}
