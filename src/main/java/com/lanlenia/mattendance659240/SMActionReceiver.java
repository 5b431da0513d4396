/*
 * Handles the two notification buttons that SMAlarmReceiver builds, whose actions are the package
 * name plus ".YES_ACTION" or ".NO_ACTION". IN/OUT opens QuickMark, removes the reminder and
 * collapses the notification shade. DISMISS only removes the reminder, and any other action does
 * nothing.
 */
package com.lanlenia.mattendance659240;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class SMActionReceiver extends BroadcastReceiver {

    NotificationManager notificationMang;
    String TAG = "ActionReceiver";

    @Override
    public void onReceive(final Context context, final Intent intent) {

        String action = intent.getAction();

        Log.d(TAG, action);
        String appName = context.getPackageName();

        if ((appName + ".YES_ACTION").equals(action)) {

            Intent i = new Intent(context, QuickMark.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            context.startActivity(i);
            cancelNotification(context);
            try {
                // ACTION_CLOSE_SYSTEM_DIALOGS collapses the notification shade so the activity
                // just opened is visible; failures are ignored.
                Intent it = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                context.sendBroadcast(it);
            } catch (Exception ex) {
            }


        } else if ((appName + ".NO_ACTION").equals(action)) {
            cancelNotification(context);
        }

    }

    private void cancelNotification(Context context) {
        try {
            notificationMang = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // 1761 is the id under which SMAlarmReceiver posts the reminder.
            notificationMang.cancel(1761);
        } catch (Exception ex) {
        }
    }

}
