/*
 * Stand-in for Google Play services (com.google.android.gms), written for this project. The real
 * library hands every call to the Google Play services app, which no host here has; this one hands
 * the work to Android's own LocationManager and holds only what the app calls.
 */
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

public class Status {
    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /**
     * The resolution for a location setting that is off: the system's location settings screen,
     * whose result comes back to the activity under requestCode.
     */
    public void startResolutionForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), requestCode);
    }
}
