/*
 * Stand-in for Google Play services (com.google.android.gms), written for this project. The real
 * library hands every call to the Google Play services app, which no host here has; this one hands
 * the work to Android's own LocationManager and holds only what the app calls.
 */
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Each request becomes a LocationManager listener on the request's provider, kept under the
 * callback or PendingIntent that asked, so that removing that one ends it.
 */
public class FusedLocationProviderClient {
    private final Context context;
    private final LocationManager locationManager;
    private final Map<Object, LocationListener> listeners = new HashMap<>();

    public FusedLocationProviderClient(Context context) {
        this.context = context;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        listen(callback, request, looper, new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
            }
        });
    }

    /**
     * Each fix is sent to the PendingIntent under FusedLocationProviderApi.KEY_LOCATION_CHANGED.
     */
    public void requestLocationUpdates(LocationRequest request, final PendingIntent pendingIntent) {
        listen(pendingIntent, request, Looper.getMainLooper(), new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                Intent fix = new Intent().putExtra(FusedLocationProviderApi.KEY_LOCATION_CHANGED, location);
                try {
                    pendingIntent.send(context, 0, fix);
                } catch (PendingIntent.CanceledException e) {
                    removeLocationUpdates(pendingIntent);
                }
            }
        });
    }

    public void removeLocationUpdates(LocationCallback callback) {
        stop(callback);
    }

    public void removeLocationUpdates(PendingIntent pendingIntent) {
        stop(pendingIntent);
    }

    /**
     * LocationManager hands each fix on as it comes, so nothing is held back to flush.
     */
    public void flushLocations() {
    }

    public Task<Location> getLastLocation() {
        return new Task<>(locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
    }

    private void listen(Object owner, LocationRequest request, Looper looper, LocationListener listener) {
        stop(owner);
        listeners.put(owner, listener);
        locationManager.requestLocationUpdates(request.getProvider(), request.getInterval(), 0, listener, looper);
    }

    private void stop(Object owner) {
        LocationListener listener = listeners.remove(owner);
        if (listener != null) {
            locationManager.removeUpdates(listener);
        }
    }
}
