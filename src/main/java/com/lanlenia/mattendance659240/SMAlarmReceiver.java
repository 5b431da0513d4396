/*
 * Turns each shift alarm from NotificationHelper into a high-priority reminder notification. On
 * each broadcast it takes the title and text from the extras and, on Android 8 and later, makes
 * sure the DAILY_REMINDER channel exists. It builds a notification whose body opens MainActivity
 * and whose two buttons go to SMActionReceiver. The notification is posted under id 1761, so a new
 * reminder replaces one still showing, except that nothing is posted on Sundays or while
 * SmartManager reports the app open. checkforShifts reads the stored settings to decide whether
 * the user's type and shift times qualify for reminders.
 */
package com.lanlenia.mattendance659240;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import java.util.Calendar;

import org.json.JSONObject;

public class SMAlarmReceiver extends BroadcastReceiver {

    /**
     * Overwritten from the intent extras on each broadcast; an extra that is missing gives null.
     */
    String title = "";
    String text = "";
    NotificationManager notificationManager;
    boolean isMark = false;


    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent != null) {
            title = intent.getStringExtra("title");
            text = intent.getStringExtra("text");
        }
        // When the notification is tapped, CLEAR_TOP removes any activities above an existing
        // MainActivity in its task.
        Intent intentToRepeat = new Intent(context, MainActivity.class);
        intentToRepeat.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, NotificationHelper.ALARM_TYPE_RTC, intentToRepeat, PendingIntent.FLAG_UPDATE_CURRENT);

        this.notificationManager = NotificationHelper.getNotificationManager(context);

        String NOTIFICATION_CHANNEL_ID = "DAILY_REMINDER";

        try {
            // Channels exist only from Android 8. Creating a channel whose id is already
            // registered does not reset its importance, so repeat calls leave the user's settings
            // alone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                CharSequence name = "DAILY REMINDER FOR IN/OUT";
                String description = "Daily reminder of IN/OUT";
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, name, importance);
                mChannel.enableLights(true);
                mChannel.setDescription(description);
                mChannel.setBypassDnd(true);
                mChannel.setLightColor(Color.RED);
                mChannel.enableVibration(true);
                notificationManager.createNotificationChannel(mChannel);

            }
        } catch (Exception e) {

        }

        // The notification is built even when it ends up not being shown.
        Notification repeating = buildLocalNotification(context, pendingIntent, title, text, NOTIFICATION_CHANNEL_ID).build();

        // no reminder while the app is open or on Sundays
        if (!SmartManager.getInstance().isAppOpen()) {
            Calendar calendar = Calendar.getInstance();
            // The flag lives in memory, so after a process restart it reads false and the
            // reminder is shown.
            if (calendar.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY)
                notificationManager.notify(1761, repeating);
        }


    }


    public NotificationCompat.Builder buildLocalNotification(Context context, PendingIntent pendingIntent, String title, String text, String chId) {
        String appName = context.getPackageName();

        // Both button PendingIntents use request code 4444 but carry different actions. The action
        // is part of PendingIntent matching, so the two stay separate and neither overwrites the
        // other's target.
        Intent yesReceive = new Intent(context, SMActionReceiver.class);
        yesReceive.setAction(appName + ".YES_ACTION");

        PendingIntent pendingIntentYes = PendingIntent.getBroadcast(context, 4444, yesReceive, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent noReceive = new Intent(context, SMActionReceiver.class);
        noReceive.setAction(appName + ".NO_ACTION");
        PendingIntent pendingIntentNo = PendingIntent.getBroadcast(context, 4444, noReceive, PendingIntent.FLAG_UPDATE_CURRENT);

        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // setPriority and setDefaults control alerting below Android 8; from Android 8 on, the
        // channel's settings apply. Auto-cancel removes the notification when its body is tapped,
        // while the buttons rely on SMActionReceiver to cancel id 1761.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, chId)
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.inout)
                .setContentTitle(title)
                .setContentText(text)
                .setPriority(Notification.PRIORITY_HIGH)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setAutoCancel(true)
                .addAction(R.drawable.ic_action_remove, "DISMISS", pendingIntentNo)
                .addAction(R.drawable.ic_action_next_item, "IN/OUT", pendingIntentYes)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon))
                .setDefaults(Notification.DEFAULT_ALL);

        return builder;
    }


    /**
     * Returns true only when the first settings row has non-empty JSON data, the user type is 3,
     * 7, 11 or 15, and both shift times are non-empty. If an exception is thrown, isMark keeps the
     * value it held before the call.
     */
    private boolean checkforShifts(Context context) {
        Database smdb = new Database(context);

        try {
            if (smdb.numberOfRows("settings") > 0) {
                Cursor settings = smdb.getData("settings");
                settings.moveToFirst();
                String data = settings.getString(settings.getColumnIndex("data"));
                String type = settings.getString(settings.getColumnIndex("type"));
                settings.close();


                if (!data.equals("")) {
                    JSONObject jsonData = new JSONObject(data);

                    String START_TIME = jsonData.getString("Shift_Start_Time");
                    String END_TIME = jsonData.getString("Shift_End_Time");
                    String mobileUserType = jsonData.getString("MobileUserType");

                    if(mobileUserType.equals("3") || mobileUserType.equals("7") || mobileUserType.equals("11") || mobileUserType.equals("15")){
                        isMark = true;
                        if(START_TIME.equals("") || END_TIME.equals("")){
                            isMark = false;
                        }
                    }else{
                        isMark = false;
                    }

                } else {
                    isMark = false;
                }

            } else {
                isMark = false;
            }
        } catch (Exception ex) {

        }

        if (smdb != null) {
            smdb.close();
        }

        return isMark;
    }


}
