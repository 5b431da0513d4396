/*
 * Checks that a BOOT_COMPLETED broadcast rebuilds the daily shift reminders from the stored
 * settings row. Each test stores a row through ShiftSettings, runs boot(), then checks the alarms
 * that AlarmManager holds.
 */
package com.lanlenia.mattendance659240;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BootCompleteTest {

    private void boot() {
        Application app = RuntimeEnvironment.getApplication();
        // The launch enabled the receiver before this boot.
        NotificationHelper.enableBootReceiver(app);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling the main looper makes the receiver run before the test reads the alarms.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bootSchedulesBothRemindersTenMinutesBeforeTheShift() {
        ShiftSettings.storeShift("09:05", "18:30", "3");
        boot();
        // Each reminder fires ten minutes early: 09:05 gives 08:55 and 18:30 gives 18:20.
        ShiftSettings.assertReminders(8, 55, 18, 20);
    }

    @Test
    public void emptyTimesFallBackTo0830And1700Unshifted() {
        ShiftSettings.storeShift("", "", "15");
        boot();
        // With both times empty, the alarms are expected at exactly 08:30 and 17:00, with no
        // ten-minute shift.
        ShiftSettings.assertReminders(8, 30, 17, 0);
    }

    @Test
    public void otherUserTypesGetNoReminders() {
        ShiftSettings.storeShift("09:05", "18:30", "2");
        boot();
        assertTrue(ShiftSettings.alarms().isEmpty());
    }
}
