/*
 * Restores the shift reminders after the device boots, since alarms set through AlarmManager do
 * not survive a reboot. It reads the first row of the settings table and parses its data column as
 * JSON. For mobile user types 3, 7, 11 and 15 it works out reminder times ten minutes before the
 * shift start and end. It then schedules the two daily alarms through NotificationHelper and keeps
 * this receiver enabled for the next boot.
 */
package com.lanlenia.mattendance659240;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import org.json.JSONObject;

public class BootComplete extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // Other broadcasts delivered to this receiver are ignored.
        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            try {
                Database smdb = new Database(context);
                if (smdb.numberOfRows("settings") > 0) {
                    Cursor settings = smdb.getData("settings");
                    // Only the first settings row is read, and only its data column is used here.
                    settings.moveToFirst();
                    String data = settings.getString(settings.getColumnIndex("data"));
                    settings.close();
                    if (!data.equals("")) {
                        // A missing key makes getString throw, which lands in the empty catch, so
                        // nothing is scheduled.
                        JSONObject jsonData = new JSONObject(data);
                        String START_TIME = jsonData.getString("Shift_Start_Time");
                        String END_TIME = jsonData.getString("Shift_End_Time");
                        String mobileUserType = jsonData.getString("MobileUserType");

                        // Other user types get no reminders here, and any alarms scheduled earlier
                        // are left as they are.
                        if(mobileUserType.equals("3") || mobileUserType.equals("7") || mobileUserType.equals("11") || mobileUserType.equals("15")){

                            //start, reminded ten minutes before
                            int sHH = 8;
                            int sMM = 30;
                            // Times are expected as "HH:MM". For example, "09:05" gives 545 - 10 =
                            // 535 minutes, which is 08:55. The defaults of 8:30 and 17:00 are used
                            // as they are, with no 10-minute shift.
                            if (!START_TIME.equals("")) {
                                sHH = Integer.valueOf(START_TIME.split(":")[0]);
                                sMM = Integer.valueOf(START_TIME.split(":")[1]);
                                int beforestart = (sHH * 60 + sMM) - 10;
                                sHH = beforestart / 60;
                                sMM = beforestart % 60;
                            }

                            //end, reminded ten minutes before
                            int eHH = 17;
                            int eMM = 0;

                            if (!END_TIME.equals("")) {
                                eHH = Integer.valueOf(END_TIME.split(":")[0]);
                                eMM = Integer.valueOf(END_TIME.split(":")[1]);

                                // For example, "18:00" gives 1080 - 10 = 1070 minutes, so eHH is
                                // 17 and eMM is 50.
                                int beforeend = (eHH * 60 + eMM) - 10;
                                eHH = beforeend / 60;
                                eMM = beforeend % 60;
                            }

                            if (NotificationHelper.isSet(context.getApplicationContext())) {
                                // The start and end alarms use different request codes, so the
                                // second call does not replace the first.
                                NotificationHelper.scheduleRepeatingRTCNotification(context.getApplicationContext(), sHH, sMM, NotificationHelper.SHIFT_START_ALARM);
                                NotificationHelper.scheduleRepeatingRTCNotification(context.getApplicationContext(), eHH, eMM, NotificationHelper.SHIFT_END_ALARM);
                                NotificationHelper.enableBootReceiver(context);
                            }
                        }
                    }
                }
                smdb.close();
            } catch (Exception ex) {
            }
        }
    }
}
