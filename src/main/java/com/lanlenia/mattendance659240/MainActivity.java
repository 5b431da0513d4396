/*
 * Hosts the Cordova web app and ties reminder scheduling and the Lanlenia service to this
 * activity's lifecycle. At creation it re-registers the two daily shift reminders from the stored
 * settings and then loads the start page. While the activity is resumed, the service runs and
 * SmartManager marks the app as open. SMAlarmReceiver checks that flag before it posts a reminder.
 */
package com.lanlenia.mattendance659240;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.StrictMode;

import org.apache.cordova.CordovaActivity;
import org.json.JSONObject;

public class MainActivity extends CordovaActivity {

    private Database smdb;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // Installs a VM policy built with no detections, which replaces whatever VM policy was
            // active before.
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        } catch (Exception e) {

        }

        // Same scheduling as BootComplete. Errors are swallowed, so the page still loads.
        try {
            // Kept in a field so that onDestroy can close it as well.
            smdb = new Database(getApplicationContext());
            if (smdb.numberOfRows("settings") > 0) {
                Cursor settings = smdb.getData("settings");
                settings.moveToFirst();
                String data = settings.getString(settings.getColumnIndex("data"));
                settings.close();

                if (!data.equals("")) {
                    JSONObject jsonData = new JSONObject(data);
                    String START_TIME = jsonData.getString("Shift_Start_Time");
                    String END_TIME = jsonData.getString("Shift_End_Time");
                    String mobileUserType = jsonData.getString("MobileUserType");
                    if(mobileUserType.equals("3") || mobileUserType.equals("7") || mobileUserType.equals("11") || mobileUserType.equals("15")){
                        //start, reminded ten minutes before
                        int sHH = 8;
                        int sMM = 30;
                        if (!START_TIME.equals("")) {
                            // For example, "09:00" gives 540 - 10 = 530 minutes, so the reminder
                            // is set for 08:50.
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

                            int beforeend = (eHH * 60 + eMM) - 10;
                            eHH = beforeend / 60;
                            eMM = beforeend % 60;
                        }
                        // This runs on every launch. Reusing the same request codes with
                        // FLAG_UPDATE_CURRENT replaces the existing alarms instead of adding
                        // duplicates.
                        if (NotificationHelper.isSet(getApplicationContext())) {
                            NotificationHelper.scheduleRepeatingRTCNotification(getApplicationContext(), sHH, sMM, NotificationHelper.SHIFT_START_ALARM);
                            NotificationHelper.scheduleRepeatingRTCNotification(getApplicationContext(), eHH, eMM, NotificationHelper.SHIFT_END_ALARM);
                            // Enables BootComplete so the alarms are restored after the next
                            // reboot.
                            NotificationHelper.enableBootReceiver(this);
                        }
                    }
                }
            }
            smdb.close();
        } catch (Exception e) {

        }

        try {
            // launchUrl is Cordova's configured start page; any failure is swallowed, so onCreate
            // still completes.
            loadUrl(launchUrl);
        } catch (Exception e) {

        }
    }

    /**
     * The Lanlenia service runs only while this activity is resumed. It is started in onResume
     * and stopped in onPause, onStop and onDestroy.
     */
    @Override
    public void onPause() {
        super.onPause();
        Intent startService = new Intent(this, Lanlenia.class);
        stopService(startService);
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            Intent startService = new Intent(this, Lanlenia.class);
            stopService(startService);
        } catch (Exception ex) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The flag is set here and cleared only in onDestroy, not in onPause or onStop. A
        // backgrounded activity that still exists therefore counts as open and suppresses
        // reminders.
        SmartManager.getInstance().setAppOpen(true);

        try {
            Intent startService = new Intent(this, Lanlenia.class);
            startService(startService);
        } catch (Exception ex) {
        }

    }

    @Override
    public void onRestart() {
        super.onRestart();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared here so that reminders are posted again once the activity is gone.
        SmartManager.getInstance().setAppOpen(false);

        try {
            if (smdb != null) {
                smdb.close();
            }
            Intent startService = new Intent(this, Lanlenia.class);
            stopService(startService);
        } catch (Exception ex) {
        }
    }

}
