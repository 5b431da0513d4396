/*
 * Stand-in for Google Play services (com.google.android.gms), written for this project. The real
 * library hands every call to the Google Play services app, which no host here has; this one hands
 * the work to Android's own LocationManager and holds only what the app calls.
 */
package com.google.android.gms.location;

import android.location.Location;

import java.util.List;

public class LocationResult {
    private final List<Location> locations;

    private LocationResult(List<Location> locations) {
        this.locations = locations;
    }

    public static LocationResult create(List<Location> locations) {
        return new LocationResult(locations);
    }

    public List<Location> getLocations() {
        return locations;
    }
}
