/*
 * Follows a location fix from the system LocationManager through the Lanlenia service to
 * LocationIntentService. setUp grants coarse location and turns on the GPS provider in the shadow
 * LocationManager. fix builds a timestamped Location, and deliver injects it and runs the main
 * looper so listener callbacks fire. The tests expect fixes to be forwarded only while the service
 * is alive, and none when GPS was off at create.
 */
package com.lanlenia.mattendance659240;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LanleniaTest {
    private Application app;
    private ShadowLocationManager locations;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    private static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    private void deliver(Location location) {
        locations.simulateLocation(location);
        // Listener callbacks are posted to the main looper, so they run only once it is idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void fixesWhileTheAppIsOpenReachLocationIntentServiceUntilTheServiceStops() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Launching MainActivity queues the start of Lanlenia. The service is built from that same
        // intent so it gets the same extras.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(Lanlenia.class.getName(), start.getComponent().getClassName());
        // startCommand(0, 1) passes no flags and start id 1. After it, SmartManager reports the
        // app as open.
        ServiceController<Lanlenia> service = Robolectric.buildService(Lanlenia.class, start).create().startCommand(0, 1);
        assertTrue(SmartManager.getInstance().isAppOpen());

        deliver(fix(12.9716, 77.5946));
        Intent sent = shadowOf(app).getNextStartedService();
        assertEquals(LocationIntentService.class.getName(), sent.getComponent().getClassName());
        // The forwarded fix travels as a parcelable extra under this key, and is read back to
        // compare its latitude.
        Location received = sent.getParcelableExtra("com.google.android.location.LOCATION");
        assertEquals(12.9716, received.getLatitude(), 1e-9);

        // Clearing the log first makes the service's entry the one at index 0.
        ShadowLog.clear();
        Robolectric.buildIntentService(LocationIntentService.class, sent).create().handleIntent();
        // LocationIntentService is expected to log the Location's toString under its class tag.
        assertEquals(received.toString(), ShadowLog.getLogsForTag("LocationIntentService").get(0).msg);

        // Destroying the service marks the app closed, and the next fix must start no service.
        service.destroy();
        assertFalse(SmartManager.getInstance().isAppOpen());
        deliver(fix(12.98, 77.60));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void withTheGpsProviderOffNoUpdatesAreRequested() {
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Robolectric.buildService(Lanlenia.class).create();
        // Re-enabling the provider after create is expected not to bring updates, so the fix below
        // must start no service.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        deliver(fix(12.9716, 77.5946));
        assertNull(shadowOf(app).getNextStartedService());
    }
}
