/*
 * Runs on the IntentService worker thread for each queued intent and logs the Location stored
 * under the "com.google.android.location.LOCATION" extra. Intents that have no extras, or lack
 * that key, are ignored.
 */
package com.lanlenia.mattendance659240;

import android.app.IntentService;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

/**
 * Logs the location delivered in the intent extras.
 */
public class LocationIntentService extends IntentService {
    private static final String TAG = "LocationIntentService";
    public LocationIntentService() {
        super(TAG);
    }
    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            Location location = extras.getParcelable("com.google.android.location.LOCATION");
            if (location != null) {
                Log.d(TAG, location.toString());
            }
        }
    }
}
