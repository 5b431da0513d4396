/*
 * Launches MainActivity under Robolectric and checks its start-up work. That work covers the web
 * UI loaded from the app's assets into a WebView, the Lanlenia service being started, the shift
 * reminders scheduled from the settings row, and the BootComplete receiver being enabled.
 * ShiftSettings stores the row before launch and reads the scheduled alarms afterwards.
 * findWebView searches the window's view tree for the WebView.
 */
package com.lanlenia.mattendance659240;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launchLoadsTheWebUiAndStartsTheLocationService() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Runs any work the launch posted to the main looper before the view tree and the started
        // services are inspected.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        WebView webView = findWebView(controller.get().getWindow().getDecorView());
        assertEquals("file:///android_asset/www/index.html", shadowOf(webView).getLastLoadedUrl());
        Application app = RuntimeEnvironment.getApplication();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(Lanlenia.class.getName(), started.getComponent().getClassName());
        // No settings row: no reminders.
        assertTrue(ShiftSettings.alarms().isEmpty());
    }

    @Test
    public void launchSchedulesBothShiftRemindersAndEnablesTheBootReceiver() {
        // User type 3 with shift times 09:05 and 18:30 is expected to get alarms at 08:55 and
        // 18:20.
        ShiftSettings.storeShift("09:05", "18:30", "3");
        Robolectric.buildActivity(MainActivity.class).setup();
        ShiftSettings.assertReminders(8, 55, 18, 20);
        Application app = RuntimeEnvironment.getApplication();
        // The launch must leave BootComplete enabled so the reminders can be rebuilt after a
        // reboot.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, BootComplete.class)));
    }

    @Test
    public void emptyTimesFallBackTo0830And1700Unshifted() {
        // Empty times with user type 7 expect the same 08:30 and 17:00 fallback as on boot.
        ShiftSettings.storeShift("", "", "7");
        Robolectric.buildActivity(MainActivity.class).setup();
        ShiftSettings.assertReminders(8, 30, 17, 0);
    }

    @Test
    public void otherUserTypesGetNoReminders() {
        // User type 4 with valid times gets no alarms, as type 2 does on boot.
        ShiftSettings.storeShift("09:05", "18:30", "4");
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(ShiftSettings.alarms().isEmpty());
    }

    /**
     * Depth-first search over the view tree that returns the first WebView found, or null when the
     * tree holds none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
