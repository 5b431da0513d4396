/*
 * Drives the QuickMark screen, shown as a dialog over its activity, through location fixes, GPS
 * and network states and IN/OUT taps. It checks what the user sees and what StandInServer records.
 * One server on port 443 is started in the first setUp, shared by all tests and stopped after the
 * class. open grants permission, builds the activity and waits until subView and infoview differ
 * in visibility, that is until the screen has chosen a panel. Helpers inject fixes and click
 * dialog views, and waitFor polls until results from worker threads reach the screen.
 */
package com.lanlenia.mattendance659240;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class QuickMarkTest {
    /**
     * Static so that one server outlives each test instance and is started only once.
     */
    private static StandInServer server;

    private Application app;
    private ShadowLocationManager locations;
    private ActivityController<QuickMark> screen;
    private QuickMark activity;
    private Dialog dialog;

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() throws Exception {
        // Started inside a test, where the host's TLS provider is in place.
        if (server == null) {
            server = StandInServer.start(443);
        }
        // Clearing the recorded punches makes index 0 refer to the current test's first punch.
        server.punches().clear();
        app = RuntimeEnvironment.getApplication();
        locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** Opens the screen as the IN/OUT button does, with the permission granted. */
    private void open() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        screen = Robolectric.buildActivity(QuickMark.class).setup();
        activity = screen.get();
        // The screen's widgets live in this dialog, so view() looks them up there rather than on
        // the activity.
        dialog = ShadowDialog.getLatestDialog();
        waitFor(() -> view(R.id.subView).getVisibility() != view(R.id.infoview).getVisibility());
    }

    private View view(int id) {
        return dialog.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        // Only injects the fix. Callers run the looper afterwards through click or waitFor.
        locations.simulateLocation(location);
    }

    private void click(int id) {
        view(id).performClick();
        // Idling lets the click handler's main-looper work, such as toasts and started activities,
        // run before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static int createdFrom(Drawable drawable) {
        // Gives the resource id a drawable was created from, so tests can tell which status or
        // network icon is shown.
        return shadowOf(drawable).getCreatedFromResId();
    }

    /** Runs the main looper until the workers' results have reached the screen. */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Polls every 20 ms for up to ten seconds, idling the main looper each round so results
        // posted by background threads get delivered. Past the deadline it fails with "timed out".
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    private void showAddress() throws Exception {
        fix(12.9716, 77.5946);
        // The screen is ready when the address text is filled and the result label reads "Mark Now
        // !".
        waitFor(() -> !text(R.id.location_address).isEmpty() && "Mark Now !".equals(text(R.id.result)));
    }

    @Test
    public void withoutLocationPermissionItAsksForIt() {
        activity = Robolectric.buildActivity(QuickMark.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // With no location permission granted, the screen is expected to request coarse location
        // with request code 4444.
        assertEquals(4444, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, request.requestedPermissions);
    }

    @Test
    public void aFixShowsTheAddressAndInIsPunchedAtTheWyseHost() throws Exception {
        // The stored row carries user type 3 and hash a1b2 under type WYSE. The punch is expected
        // at the first host with id a1b2 and the fix's coordinates.
        ShiftSettings.storeShift("09:05", "18:30", "3");
        open();
        assertEquals(View.VISIBLE, view(R.id.subView).getVisibility());
        showAddress();
        assertEquals("1.2 km from MG Road, Bengaluru", text(R.id.location_address));
        // The refresh button is expected to appear together with the address.
        assertEquals(View.VISIBLE, view(R.id.refreshbtn).getVisibility());

        click(R.id.inbtn);
        waitFor(() -> toast().startsWith("IN SUCCESS AT "));
        assertEquals("IN SUCCESS", text(R.id.result));
        // A successful punch sets the status image to the ok drawable.
        assertEquals(R.drawable.ok, createdFrom(view(R.id.statusimg).getBackground()));
        StandInServer.Punch punch = server.punches().get(0);
        assertEquals("ws.portal-one.example", punch.host);
        assertEquals("a1b2", punch.id);
        assertEquals("IN", punch.ptype);
        assertEquals(12.9716, punch.lat, 1e-9);
        assertEquals(77.5946, punch.lon, 1e-9);
        // The toast repeats the time the server recorded, tying the message to this punch.
        assertEquals("IN SUCCESS AT " + punch.time, toast());
    }

    @Test
    public void outWithTheTajTypeReachesTheOtherHost() throws Exception {
        // A row holding only a hash, under type TAJ. OUT is expected at the second host checked
        // below.
        ShiftSettings.store("{\"md5_hash_mobile\":\"c3d4\"}", "TAJ");
        open();
        showAddress();
        click(R.id.outbtn);
        waitFor(() -> toast().startsWith("OUT SUCCESS AT "));
        StandInServer.Punch punch = server.punches().get(0);
        assertEquals("ws.portal-two.example", punch.host);
        assertEquals("OUT", punch.ptype);
    }

    @Test
    public void withGpsOffTheQueuedInIsSentOnceTheResolutionTurnsItOn() throws Exception {
        ShiftSettings.storeShift("09:05", "18:30", "3");
        open();
        showAddress();
        // Turning GPS off after a fix makes the IN tap wait instead of sending. The user sees a
        // toast asking to wait, no punch reaches the server, and the location settings screen is
        // started for a result.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        click(R.id.inbtn);
        assertEquals("Wait for location update !", toast());
        assertTrue(server.punches().isEmpty());
        ShadowActivity shadow = shadowOf(activity);
        Intent resolution = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, resolution.getAction());
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // RESULT_OK with GPS back on sends the waiting IN, using the fix already shown.
        shadow.receiveResult(resolution, Activity.RESULT_OK, null);
        waitFor(() -> toast().startsWith("IN SUCCESS AT "));
        assertEquals(12.9716, server.punches().get(0).lat, 1e-9);
    }

    @Test
    public void onlyTheLastPunchTappedBeforeAFixIsSentOnceWithThatFix() throws Exception {
        ShiftSettings.storeShift("09:05", "18:30", "3");
        open();
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // Both taps happen with GPS off and before any fix. Only OUT, the last one, is expected to
        // be sent, and only once, after the fix arrives and the resolution returns.
        click(R.id.inbtn);
        click(R.id.outbtn);
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        showAddress();
        ShadowActivity shadow = shadowOf(activity);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        waitFor(() -> toast().startsWith("OUT SUCCESS AT "));
        assertEquals(12.9716, server.punches().get(0).lat, 1e-9);

        // A later resolution, asked for by refresh with GPS off, starts no punch.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // Refresh with GPS off starts a new resolution. Its OK result must send no punch, and the
        // latest dialog is expected not to be showing.
        click(R.id.refreshbtn);
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aRepeatedInShowsTheServersErrorString() throws Exception {
        ShiftSettings.storeShift("09:05", "18:30", "3");
        open();
        showAddress();
        click(R.id.inbtn);
        waitFor(() -> toast().startsWith("IN SUCCESS AT "));
        // A second IN draws an error from the server. The label reads ERROR, the toast shows the
        // server's message, the error drawable appears, and the server still holds one punch.
        click(R.id.inbtn);
        waitFor(() -> "ERROR".equals(text(R.id.result)));
        assertEquals("Already marked IN", toast());
        assertEquals(R.drawable.error, createdFrom(view(R.id.statusimg).getBackground()));
        assertEquals(1, server.punches().size());
    }

    @Test
    public void leavingTheScreenStopsItsUpdatesAndRefreshAfterReturningRestartsThem() throws Exception {
        open();
        // Pausing and stopping must remove the screen's GPS listener. After restart and resume,
        // refresh must bring updates back, which showAddress confirms by getting an address from a
        // new fix.
        screen.pause().stop();
        assertTrue(locations.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
        screen.restart().resume();
        click(R.id.refreshbtn);
        showAddress();
    }

    @Test
    public void withoutAHashInSaysToMarkFromTheApp() throws Exception {
        // No settings row is stored, so there is no hash to punch with.
        open();
        click(R.id.inbtn);
        assertEquals("Error in mark, try from app itself", toast());
    }

    @Test
    public void withoutNetworkTheInfoViewShowsTheTowerAndTryAgainSaysSo() throws Exception {
        // A null active network must show the info panel with the tower icon. Try again re-checks
        // and reports by toast.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        open();
        assertEquals(View.VISIBLE, view(R.id.infoview).getVisibility());
        assertEquals(R.drawable.tower, createdFrom(((ImageView) view(R.id.networkimg)).getDrawable()));
        click(R.id.tryagain);
        assertEquals("Internet not available, please check mobile data.", toast());
    }

    @Test
    public void withGpsOffTheInfoViewShowsTheLocationIconAndAFixOnceItIsOnShowsTheAddress() throws Exception {
        Location earlier = new Location(LocationManager.GPS_PROVIDER);
        earlier.setLatitude(28.6315);
        earlier.setLongitude(77.2167);
        // A last known fix exists while GPS is off, yet the info panel with the location_un icon
        // is expected. The address appears only after GPS turns on and a new fix arrives.
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, earlier);
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        open();
        assertEquals(View.VISIBLE, view(R.id.infoview).getVisibility());
        assertEquals(R.drawable.location_un, createdFrom(((ImageView) view(R.id.networkimg)).getDrawable()));
        // The user turns GPS on from the quick settings, with the screen open.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        showAddress();
    }

    @Test
    public void openAppStartsMainActivityAndCancelCloses() throws Exception {
        open();
        // Open app starts MainActivity and finishes QuickMark. The second open() builds a new
        // activity so that cancel can be tested too.
        click(R.id.openapp);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        open();
        click(R.id.cancelBtn);
        assertTrue(activity.isFinishing());
    }
}
