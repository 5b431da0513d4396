/*
 * Runs as a started, unbound service. On creation, and only when the GPS provider is enabled, it
 * asks the fused location provider for high-accuracy updates, delivered through a PendingIntent to
 * LocationIntentService. That PendingIntent is kept in a field so onDestroy can cancel the same
 * request, and onDestroy also marks the app closed through SmartManager. The inner IntentService
 * reads the location extra from each intent it receives.
 */
package com.lanlenia.mattendance659240;

import android.Manifest;
import android.app.IntentService;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

public class Lanlenia extends Service{
    public static final String TAG = Lanlenia.class
            .getSimpleName();

    Context context = this;
    FusedLocationProviderClient mFusedLocationClient;
    PendingIntent pendingIntent;

    private LocationRequest mLocationRequest;
    private GoogleApiClient mGoogleApiClient;

    private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 5555;

    @Override
    public void onCreate() {
        try {
            if (isGpsEnabled()) {
                // Updates are wanted about every 10 seconds but may arrive as often as every 1
                // second when other location requests produce fixes.
                mLocationRequest = LocationRequest.create()
                        .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                        .setInterval(10000L)
                        .setFastestInterval(1000L);


                mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

                Intent intent = new Intent(this, LocationIntentService.class);
                // Request code 0 with FLAG_UPDATE_CURRENT yields one reusable PendingIntent, which
                // removeLocationUpdates in onDestroy matches against.
                pendingIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                // Without coarse location permission no updates are requested, but the service
                // keeps running.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    mFusedLocationClient.requestLocationUpdates(mLocationRequest, pendingIntent);
                }
            }
        }
        catch (Exception e){}
     }

    private boolean isLocationProviderEnabled(String provider) {
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        boolean enabled = false;
        try {
            // A lookup that throws is treated the same as a disabled provider.
            enabled = locationManager.isProviderEnabled(provider);
        } catch (Exception e) {
            enabled = false;
        }
        return enabled;
    }

     public boolean isGpsEnabled() {
        return isLocationProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Not restarted by the system if killed.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // Returning null means clients cannot bind, so the service works only when started.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        SmartManager.getInstance().setAppOpen(false);

        try {
            // If GPS was off during onCreate, the client and PendingIntent are still null, and the
            // resulting exception is caught below.
            mFusedLocationClient.removeLocationUpdates(pendingIntent);

        } catch (Exception e) {

        }
    }

    public class LocationListner extends IntentService {

        public LocationListner() {
            super("LocationIntentService");
        }

        @Override
        protected void onHandleIntent(Intent intent) {
            final Bundle data = intent.getExtras();


            // getExtras returns null when the intent carries no extras.
            if (data != null) {

                // Yields null when no location is stored under this key.
                Location result = data.getParcelable("com.google.android.location.LOCATION");

         }
        }
    }
}
