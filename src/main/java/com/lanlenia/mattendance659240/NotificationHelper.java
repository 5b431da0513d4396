/*
 * Schedules the daily shift reminders that SMAlarmReceiver turns into notifications. Each alarm is
 * a broadcast PendingIntent aimed at SMAlarmReceiver. Alarms are told apart only by their request
 * code, because Android ignores extras when it matches PendingIntents. The class also enables
 * BootComplete and hands out the notification manager.
 */
package com.lanlenia.mattendance659240;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.Calendar;

public class NotificationHelper {

    /**
     * Used as the request code of the activity PendingIntent in SMAlarmReceiver. It shares the
     * value 1700 with SHIFT_START_ALARM without clashing, because activity and broadcast
     * PendingIntents are matched separately.
     */
    public static int ALARM_TYPE_RTC = 1700;
    public static int SHIFT_START_ALARM = 1700;
    public static int SHIFT_END_ALARM = 1800;

    public static boolean isSet(Context context) {

        Intent intent = new Intent(context, SMAlarmReceiver.class);
        intent.putExtra("title", "Gentle reminder, Smart Muster !");
        intent.putExtra("text", "Tap IN/OUT for punch attendance.");

        PendingIntent.getBroadcast(context, NotificationHelper.SHIFT_START_ALARM, intent, PendingIntent.FLAG_NO_CREATE);
        return true;
    }


    /**
     * For example, hh 8 and mm 55 make today at 08:55:00 the first trigger, which then repeats
     * about every 24 hours. Inexact repeating lets the system shift delivery so it can batch
     * alarms.
     */
    public static void scheduleRepeatingRTCNotification(Context context, int hh, int mm, int NId) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, hh);
        calendar.set(Calendar.MINUTE, mm);
        calendar.set(Calendar.SECOND, 0);

        Intent intent = new Intent(context, SMAlarmReceiver.class);
        intent.putExtra("title", "Gentle reminder, Smart Muster !");
        intent.putExtra("text", "tap IN/OUT to punch attendance.");


        // FLAG_UPDATE_CURRENT reuses the PendingIntent for this NId and refreshes its extras.
        // Setting an alarm with that PendingIntent replaces the alarm already scheduled for it.
        PendingIntent alarmIntentRTC = PendingIntent.getBroadcast(context, NId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManagerRTC = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManagerRTC.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, alarmIntentRTC);
    }


    public static void enableBootReceiver(Context context) {
        ComponentName receiver = new ComponentName(context, BootComplete.class);
        PackageManager pm = context.getPackageManager();

        // DONT_KILL_APP keeps the running process alive while the component state changes.
        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }


    public static NotificationManager getNotificationManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

}
