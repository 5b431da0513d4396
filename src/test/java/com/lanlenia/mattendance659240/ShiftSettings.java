/*
 * Helpers shared by the reminder and QuickMark tests. store writes a row straight into Database's
 * settings table. storeShift builds that row's JSON from shift times, a user type and the fixed
 * hash a1b2 under type WYSE. alarms and assertReminders read back what the shadow AlarmManager
 * holds, so tests call a store method before the code under test and check the alarms afterwards.
 */
package com.lanlenia.mattendance659240;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;
import java.util.List;

/**
 * The settings row that the web side stores after sign-in, and the reminder alarms read from it.
 */
final class ShiftSettings {

    static void store(String data, String type) {
        Database db = new Database(RuntimeEnvironment.getApplication());
        // Bound arguments let the JSON's quotes pass without escaping.
        db.getWritableDatabase().execSQL("insert into settings (data, type) values (?, ?)", new Object[]{data, type});
        db.close();
    }

    static void storeShift(String start, String end, String userType) {
        // start, end and userType are placed into the JSON as given, so they must not contain
        // quotes or backslashes.
        store("{\"Shift_Start_Time\":\"" + start + "\",\"Shift_End_Time\":\"" + end
                + "\",\"MobileUserType\":\"" + userType + "\",\"md5_hash_mobile\":\"a1b2\"}", "WYSE");
    }

    static List<ScheduledAlarm> alarms() {
        Application app = RuntimeEnvironment.getApplication();
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    /**
     * Two daily wake-up alarms for SMAlarmReceiver today, the start one under request code 1700.
     */
    static void assertReminders(int startHour, int startMinute, int endHour, int endMinute) {
        List<ScheduledAlarm> alarms = alarms();
        // Exactly two alarms are expected. The loop tells them apart by request code, so any alarm
        // without SHIFT_START_ALARM is checked against the end time.
        assertEquals(2, alarms.size());
        for (ScheduledAlarm alarm : alarms) {
            assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
            assertEquals(SMAlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.triggerAtTime);
            // The first trigger is expected today.
            assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_YEAR), at.get(Calendar.DAY_OF_YEAR));
            boolean start = shadowOf(alarm.operation).getRequestCode() == NotificationHelper.SHIFT_START_ALARM;
            assertEquals(start ? startHour : endHour, at.get(Calendar.HOUR_OF_DAY));
            assertEquals(start ? startMinute : endMinute, at.get(Calendar.MINUTE));
        }
    }

    private ShiftSettings() {
    }
}
