/*
 * Shows a dialog, able to appear over the lock screen, in which the user punches IN or OUT with
 * the current location without opening the main app. onCreate connects a GoogleApiClient,
 * subscribes locationCallback to fused location updates, reads the server choice and the user ID
 * from the local settings table, then opens the dialog. Each fix is written to the shared latitude
 * and longitude string fields and passed to getGeoAddress, which fetches an address on a worker
 * thread, caches it by URL and switches the dialog text to "Mark Now !". The IN and OUT buttons
 * build a GET URL from those fields and hand it to markAttendance, which sends it and shows the
 * server's ErrorString or PunchTime. If location is not ready, the punch waits in requestQuee
 * while enableGPS runs a settings check, and onActivityResult sends it once the user turns
 * location on.
 */
package com.lanlenia.mattendance659240;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.IntentService;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

/**
 * Acts as its own GoogleApiClient connection callbacks and as the ResultCallback for the settings
 * check that enableGPS starts; no request in this class registers it as an android.location
 * LocationListener.
 */
public class QuickMark extends Activity implements GoogleApiClient.ConnectionCallbacks,GoogleApiClient.OnConnectionFailedListener,LocationListener,
        ResultCallback<LocationSettingsResult> {

    protected Location mLastLocation;
    /**
     * Used for its connection, which onConnected reacts to, and for the settings check in
     * enableGPS; fixes themselves come through the fused client below.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Released and set to null in onStop and rebuilt in onResume, so code that may run while the
     * activity is stopped has to tolerate null.
     */
    private FusedLocationProviderClient mFusedLocationClient;

    /**
     * Coordinates are kept as text made by concatenating the doubles, and stay empty until the
     * first fix; the punch buttons refuse to send while either one is empty.
     */
    private String latitude = "" ;
    private String longitude = "" ;
    /**
     * Only onLocationChanged, handleNewLocation and LocationListner set provider and accuracy;
     * locationCallback does not, so these two can stay empty or lag behind the coordinates.
     */
    private String provider= "" ;
    private String accuracy= "" ;
    /**
     * Built once in setupProgress and reused by every markAttendance call, which hides it on each
     * way out.
     */
    private ProgressDialog progressDialog ;
    private TextView resulttxt,location_address;
    private Dialog alertDialog;
    private ImageView statusimg,tower;
    /**
     * Built in onCreate, read only by getSettings, and closed in onStop.
     */
    private Database smdb ;
    private RelativeLayout infoview,subView;
    private Button tryagain ;
    private Button refreshbtn ;

    private String TAG = "QuickMark" ;

    /**
     * Holds the last clicked punch that could not be sent, keyed by its type "IN" or "OUT".
     */
    private HashMap<String,String> requestQuee;
    private PendingIntent pendingIntent;

    /**
     * Base punch URLs; getSettings copies one of them into MARK_API, and the button handlers
     * append the ID, coordinates, type, accuracy and provider as query parameters.
     */
    private String MARK_DOMAIN_WYSE = "https://ws.portal-one.example/BS_REST/MT?apikey=YOUR_API_KEY&CID=0&RealTime=0&RealDate=0&Mobile=0&PubKey=1234567&Resp=J&src=qa";

    private String MARK_DOMAIN_TAJ = "https://ws.portal-two.example/BS_REST/MT?apikey=YOUR_API_KEY&CID=0&RealTime=0&RealDate=0&Mobile=0&PubKey=1234567&Resp=J&src=qa";

    /**
     * Base address lookup URL; callers append "&lat=" and "&lng=" with the coordinate strings, and
     * the full result also serves as the cache key in locations.
     */
    private String GOOGLE_GEO_API = "https://cdn.geo-lookup.example/geoapi/getgeo.php?key=YOUR_GEO_API_KEY&src=sm_qk";

    /**
     * Stays empty if the settings table has no row, since getSettings sets it only inside that
     * branch.
     */
    private String MARK_API = "" ;
    private String MARK_TYPE = "";
    /**
     * Address cache keyed by the full lookup URL, so only an exact repeat of the same coordinate
     * text is a hit. It is a concurrent map because the lookup thread writes it while callers on
     * other threads read it.
     */
    private ConcurrentHashMap<String,String> locations = new ConcurrentHashMap<>();
    /**
     * Shared by the update subscriptions and by the settings check in enableGPS, so both ask for
     * the same high-accuracy location.
     */
    private LocationRequest mLocationRequest ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            mFusedLocationClient = LocationServices.getFusedLocationProviderClient(QuickMark.this);
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
            // High accuracy, a fix every 20 s (20 * 1000 ms), while still accepting fixes as often
            // as every 5 s (1000 * 5 ms).
            mLocationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(20 * 1000)
                .setFastestInterval(1000 * 5);
            // The connection is asynchronous; onConnected runs later and marks location as ready.
            mGoogleApiClient.connect();
            requestQuee = new HashMap<>();
            Intent intent = new Intent(this, QuickMark.LocationListner.class);
            pendingIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            if (ContextCompat.checkSelfPermission(QuickMark.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                startLocationPermissionRequest();
                return;
            }else {
                // Passing the main looper makes locationCallback run on the UI thread, where it
                // writes the coordinate fields.
                mFusedLocationClient.requestLocationUpdates(mLocationRequest, locationCallback, getMainLooper());
            }
        }catch (Exception e){}
        try{
            getLastLocation();
            setupProgress();
            smdb = new Database(getApplicationContext());
            // Reads the table through smdb, so it has to come after the line above; the buttons
            // read MARK_API and md5_hash_mobile only when they are clicked.
            getSettings();
            openAddWindow(QuickMark.this);

        }catch (Exception e){}
    }

    /**
     * Does not read a cached fix. With the permission and GPS on, it flushes any batched fixes and
     * subscribes locationCallback again; with GPS off it starts the settings check; without the
     * permission it asks for it.
     */
    private void getLastLocation() {
        if (ContextCompat.checkSelfPermission(QuickMark.this, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            if(isGpsEnabled() && mFusedLocationClient != null) {
                // Pushes any batched fixes out to the callback before the subscription is renewed.
                mFusedLocationClient.flushLocations();
                mFusedLocationClient.requestLocationUpdates(mLocationRequest, locationCallback, getMainLooper());
            }else{
                enableGPS();
            }
        } else {
            startLocationPermissionRequest();
        }
    }


    private void startLocationPermissionRequest() {
        // Asks only for coarse location, which is the same permission every check in this class
        // tests.
        ActivityCompat.requestPermissions(QuickMark.this,
                new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION},
                4444);
    }


    /**
     * The dialog is cancelable and has no progress bar value; markAttendance shows it while a
     * punch is in flight.
     */
    public void setupProgress(){
        try {
            progressDialog = new ProgressDialog(QuickMark.this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
            progressDialog.setMessage("Wait...");
            progressDialog.setCancelable(true);
            progressDialog.setIndeterminate(true);
        }catch (Exception e){}
    }


    /**
     * Builds the punch dialog, wires all its buttons, and starts a network check whose result
     * decides whether the punch panel or the warning panel is shown.
     */
    private void openAddWindow(final Context context) {
        try {
            alertDialog = new Dialog(context);
            // Not cancelable, so only the open-app and cancel buttons close it, and both also
            // finish the activity.
            alertDialog.setCancelable(false);
            alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            alertDialog.setContentView(R.layout.custom_dialog_layout);
            // These four window flags let the dialog show over the keyguard, turn the screen on
            // and cover the status bar.
            alertDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            alertDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            alertDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
            alertDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            Button openapp = alertDialog.findViewById(R.id.openapp);
            Button cancelBtn = alertDialog.findViewById(R.id.cancelBtn);
            Button inBtn = alertDialog.findViewById(R.id.inbtn);
            Button outBtn = alertDialog.findViewById(R.id.outbtn);
            refreshbtn = alertDialog.findViewById(R.id.refreshbtn);
            // Kept hidden until an address lookup finishes, which shows it again.
            refreshbtn.setVisibility(View.INVISIBLE);
            statusimg  = alertDialog.findViewById(R.id.statusimg);
            statusimg.setVisibility(View.INVISIBLE);
            tower  = alertDialog.findViewById(R.id.networkimg);
            subView  = alertDialog.findViewById(R.id.subView);
            infoview  = alertDialog.findViewById(R.id.infoview);
            tryagain = alertDialog.findViewById(R.id.tryagain);
            resulttxt = alertDialog.findViewById(R.id.result);
            resulttxt.setText("Getting location...");
            location_address = alertDialog.findViewById(R.id.location_address);
            location_address.setText("");

            // The connectivity check runs on a worker thread and hands its result to the UI thread
            // through the shared isNetwork field.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (!isNetworkConnected(getApplication().getApplicationContext())) {
                        isNetwork = false;

                    } else {
                        isNetwork = true;

                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Offline: warning panel with the tower icon.
                            if (isNetwork) {
                                subView.setVisibility(View.VISIBLE);
                                infoview.setVisibility(View.GONE);
                            } else {
                                subView.setVisibility(View.GONE);
                                infoview.setVisibility(View.VISIBLE);
                                tower.setImageResource(R.drawable.tower);

                            }
                            // Online, but without the permission or with GPS off: warning panel
                            // with the location icon instead, overriding the choice above.
                            if (isNetwork) {
                                if (ContextCompat.checkSelfPermission(QuickMark.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED && isGpsEnabled()) {
                                    subView.setVisibility(View.VISIBLE);
                                    infoview.setVisibility(View.GONE);
                                } else {
                                    subView.setVisibility(View.GONE);
                                    infoview.setVisibility(View.VISIBLE);
                                    tower.setImageResource(R.drawable.location_un);
                                }
                            }
                        }
                    });
                }
            }).start();
            tryagain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setFadeAnimation(v);
                    // Runs on the UI thread, unlike the check at dialog start, since it is inside
                    // a click handler.
                    if (!isNetworkConnected(getApplication().getApplicationContext())) {
                        isNetwork = false;
                    } else {
                        isNetwork = true;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isNetwork) {
                                subView.setVisibility(View.VISIBLE);
                                infoview.setVisibility(View.GONE);
                                // Skips the lookup while longitude still holds its initial empty
                                // literal; after a fix it holds a new string and the lookup runs,
                                // usually served from the cache when the coordinates have not
                                // changed.
                                if(latitude != null && longitude != "" && longitude != null){
                                    getGeoAddress(GOOGLE_GEO_API + "&lat=" + latitude + "&lng=" + longitude);
                                }
                            } else {
                                subView.setVisibility(View.GONE);
                                infoview.setVisibility(View.VISIBLE);
                                tower.setImageResource(R.drawable.tower);
                                Toast.makeText(getApplication().getApplicationContext(), "Internet not available, please check mobile data.", Toast.LENGTH_SHORT).show();
                            }
                            if (isNetwork) {
                                if (ContextCompat.checkSelfPermission(QuickMark.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED && isGpsEnabled()) {
                                    subView.setVisibility(View.VISIBLE);
                                    infoview.setVisibility(View.INVISIBLE);
                                    // Subscribes locationCallback again, since getGeoAddress
                                    // removes the subscription after each network lookup.
                                    getLastLocation();
                                } else {
                                    subView.setVisibility(View.GONE);
                                    infoview.setVisibility(View.VISIBLE);
                                    tower.setImageResource(R.drawable.location_un);
                                }
                            }
                        }
                    });
                }
            });
            refreshbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setFadeAnimation(v);
                    if(resulttxt != null){
                        // Hidden until the next lookup finishes and shows it again.
                        refreshbtn.setVisibility(View.INVISIBLE);
                        resulttxt.setText("Getting location...");
                    }

                    if (isGpsEnabled()) {
                        subView.setVisibility(View.VISIBLE);
                        infoview.setVisibility(View.GONE);
                    } else {
                        subView.setVisibility(View.GONE);
                        infoview.setVisibility(View.VISIBLE);
                        tower.setImageResource(R.drawable.location_un);
                    }

                    // This is what brings new fixes after a lookup has removed the subscription;
                    // getGeoAddress then shows the new address.
                    getLastLocation();
                }
            });

            openapp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setFadeAnimation(v);
                    // Dismissed before finish so the dialog window is not left attached to a
                    // finishing activity.
                    alertDialog.dismiss();
                    Intent startMain = new Intent(QuickMark.this, com.lanlenia.mattendance659240.MainActivity.class);
                    startActivity(startMain);

                    QuickMark.this.finish();

                }
            });

            inBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setFadeAnimation(v);

                    // An empty ID means getSettings found no stored value, so nothing is sent and
                    // the user is told to punch from the app.
                    if (!md5_hash_mobile.equals("")) {
                        // It is stored under "IN", in place of any earlier IN or OUT, so that
                        // onActivityResult sends an IN, built again from the coordinates then,
                        // after GPS is enabled.
                        String url = MARK_API + "&ID=" + md5_hash_mobile + "&lat=" + latitude + "&lon=" + longitude + "&ptype=" + "IN" + "&accuracy=" + accuracy + "&provider=" + provider;
                        requestQuee.clear();
                        requestQuee.put("IN", url);
                        // All four must hold to send now: both coordinates set, onConnected
                        // already run (isLocation), and GPS on. Example: before the first fix
                        // latitude is "", so the punch stays queued and the toast asks the user to
                        // wait.
                        if (!latitude.equals("") && !longitude.equals("") && isLocation  && isGpsEnabled()) {
                            markAttendance("IN", url);
                        } else {
                            Toast.makeText(QuickMark.this, "Wait for location update !", Toast.LENGTH_SHORT).show();
                            // The first press starts the settings check; once its resolution
                            // dialog has been shown, later presses reconnect the client instead,
                            // which runs onConnected again and asks for a fix.
                            if (!isgpsDialouge) {
                                enableGPS();
                            } else {
                                if (mGoogleApiClient != null) {
                                    mGoogleApiClient.reconnect();
                                }
                            }

                        }
                    } else {
                        Toast.makeText(QuickMark.this, "Error in mark, try from app itself", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            outBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setFadeAnimation(v);

                    // Same flow as IN, except that once the resolution dialog has been shown a
                    // press without a fix only shows the toast and does not reconnect.
                    if (!md5_hash_mobile.equals("")) {
                        String url = MARK_API + "&ID=" + md5_hash_mobile + "&lat=" + latitude + "&lon=" + longitude + "&ptype=" + "OUT" + "&accuracy=" + accuracy + "&provider=" + provider;
                        // Clearing first means the map holds a single punch, so onActivityResult
                        // never finds both an IN and an OUT.
                        requestQuee.clear();
                        requestQuee.put("OUT", url);
                        if (!latitude.equals("") && !longitude.equals("") && isLocation  && isGpsEnabled()) {
                            markAttendance("OUT", url);
                        } else {
                            Toast.makeText(QuickMark.this, "Wait for location update !", Toast.LENGTH_SHORT).show();
                            if(!isgpsDialouge){
                                enableGPS();
                            }

                        }

                    } else {
                        Toast.makeText(QuickMark.this, "Error in mark, try from app itself", Toast.LENGTH_SHORT).show();
                    }

                }
            });


            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    setFadeAnimation(v);
                    alertDialog.dismiss();
                    QuickMark.this.finish();
                }
            });

            // Creating the dialog before show, only on Lollipop and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                alertDialog.create();
            }
            alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            alertDialog.show();
        }catch (Exception e){}
    }

    /**
     * Set once startResolutionForResult has launched; nothing in this class resets it.
     */
    boolean isgpsDialouge = false;
    /**
     * Written by the network check and the try-again handler, and read inside the runnables they
     * post to the UI thread.
     */
    boolean isNetwork = false;
    /**
     * Set only by onConnected and never cleared here; punches wait for it.
     */
    boolean isLocation = false;

    /**
     * Read from the settings JSON; while it is empty, both punch buttons refuse to send.
     */
    private String md5_hash_mobile = "" ;
    /**
     * Allows one network address lookup at a time; onResume and onStop reset it.
     */
    private boolean isRequest = false;

    /**
     * Sends the punch only while GPS is on, on a worker thread, and reports back through
     * runOnUiThread. A reply such as {"ErrorString":"success","PunchTime":t} shows "IN SUCCESS AT
     * t" and the ok icon, while any other ErrorString is shown as is, with the error icon.
     */
    private void markAttendance(final String type,final String url) {
        if (isGpsEnabled()) {
            progressDialog.show();
            Thread sendPost = new Thread() {
                @Override
                public void run() {

                    if (isNetworkConnected(QuickMark.this)) {

                        HttpsURLConnection urlConnection = null;
                        try {
                            urlConnection = (HttpsURLConnection) new URL(url).openConnection();
                            urlConnection.setRequestProperty("Content-Type", "application/json");
                            urlConnection.setRequestProperty("Accept", "application/json");
                            // A plain GET: every value travels in the query string that the caller
                            // built.
                            urlConnection.setRequestMethod("GET");
                            urlConnection.connect();

                            BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(),
                                    "UTF-8"));
                            StringBuilder sb = new StringBuilder();

                            String line = null;
                            while ((line = reader.readLine()) != null) {
                                sb.append(line);
                            }
                            reader.close();
                            String result = sb.toString();
                            // An empty body skips parsing and goes straight to the reset below, so
                            // the user sees no result message.
                            if(!result.equals("")) {
                                JSONObject markResult = new JSONObject(result);
                                // getString throws when the key is missing; that lands in the
                                // catch below and shows "Error in Punch !".
                                final String errorString = markResult.getString("ErrorString");
                                if (errorString.equalsIgnoreCase("success")){
                                    final String time = markResult.getString("PunchTime");
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            progressDialog.hide();
                                            Toast.makeText(QuickMark.this, type + " SUCCESS AT " + time, Toast.LENGTH_LONG).show();
                                            resulttxt.setText(type + " SUCCESS");
                                            if (statusimg != null) {
                                                statusimg.setBackgroundResource(R.drawable.ok);
                                                statusimg.setVisibility(View.VISIBLE);
                                            }


                                        }
                                    });
                                }else{
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            progressDialog.hide();
                                            Toast.makeText(QuickMark.this,  errorString, Toast.LENGTH_LONG).show();
                                            resulttxt.setText("ERROR");
                                            if (statusimg != null) {
                                                statusimg.setBackgroundResource(R.drawable.error);
                                                statusimg.setVisibility(View.VISIBLE);
                                            }


                                        }
                                    });
                                }

                            }
                            // Posted after the result runnable from the same thread, so the
                            // success or error status stays visible for 2000 ms before it is
                            // cleared.
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    progressDialog.hide();
                                    // The Handler is created inside a UI-thread runnable, so the
                                    // delayed clear also runs on the main thread.
                                    new Handler().postDelayed(new Runnable() {
                                        public void run() {
                                            if (resulttxt != null){
                                                resulttxt.setText("");
                                                statusimg.setVisibility(View.INVISIBLE);
                                            }
                                        }
                                    }, 2000);
                                }
                            });

                        }catch (Exception e){
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    progressDialog.hide();
                                    Toast.makeText(QuickMark.this, "Error in Punch !", Toast.LENGTH_LONG).show();
                                }
                            });

                        }


                    } else {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                progressDialog.hide();
                                Toast.makeText(QuickMark.this, "No Network Connection !", Toast.LENGTH_SHORT).show();
                            }
                        });


                    }
                }
            };
            sendPost.start();
        }else{
            // GPS is off, so nothing is sent; the URL stays in requestQuee until onActivityResult
            // sends it.
            enableGPS();
        }

    }

    /**
     * Only plays the click animation; it fetches nothing.
     */
    public void onLocationRefresh(View v) {
        setFadeAnimation(v);
    }

    /**
     * Gets an address for a lookup URL, from the cache when possible and otherwise over the
     * network on a worker thread. Either way, on success the address is shown in a toast and in
     * the dialog, and the text becomes "Mark Now !".
     */
    private void getGeoAddress(final String url){

        if(locations.size() > 0 && locations.get(url) != null){
            final String address = locations.get(url);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), address, Toast.LENGTH_SHORT).show();
                    if(location_address != null) {
                        location_address.setText(address);
                    }
                    if(resulttxt != null){
                        resulttxt.setText("Mark Now !");
                        refreshbtn.setVisibility(View.VISIBLE);
                        if (statusimg != null) {
                            statusimg.setVisibility(View.INVISIBLE);
                        }
                    }
                    Log.d("Location","serve from cache");
                }
            });
            // The cached path leaves the location subscription in place, unlike the network path
            // below, which removes it.
            return;
        }
        // The network path runs only while GPS is on, no lookup is pending, and fewer than five
        // lookups have started since onResume reset max_req; otherwise the else branch starts a
        // settings check.
        if(isGpsEnabled() && !isRequest && max_req < 5 ) {

            isRequest = true;
            // Counts attempts, not successes: after five lookups, whether they failed or not, only
            // cache hits work until the next onResume.
            max_req++;

            Thread sendPost = new Thread() {
                @Override
                public void run() {

                    if (isNetworkConnected(QuickMark.this)) {


                        HttpsURLConnection urlConnection = null;
                        try {
                            urlConnection = (HttpsURLConnection) new URL(url).openConnection();
                            // Connect phase bounded at 10000 ms, that is 10 s.
                            urlConnection.setConnectTimeout(10000);
                            urlConnection.setRequestProperty("Content-Type", "application/json");
                            urlConnection.setRequestProperty("Accept", "application/json");
                            urlConnection.setRequestMethod("GET");
                            urlConnection.connect();

                            BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(),
                                    "UTF-8"));
                            StringBuilder sb = new StringBuilder();

                            String line = null;
                            while ((line = reader.readLine()) != null) {
                                sb.append(line);
                            }
                            reader.close();
                            String result = sb.toString();
                            // A body of the literal text "null" is not parsed.
                            if (result != null && !result.equals("null")) {
                                JSONObject georesult = new JSONObject(result);
                                // For a reply like {"result":"success","address":a}, a is cached
                                // under this URL and shown; any other result shows nothing here.
                                if (georesult.getString("result") != null && georesult.getString("result").equals("success") && georesult.getString("address") != null) {
                                    final String address = georesult.getString("address");
                                    locations.put(url,address);
                                    runOnUiThread(new Runnable() {
                                        public void run() {

                                            Toast.makeText(getApplicationContext(), address, Toast.LENGTH_SHORT).show();
                                            if (location_address != null) {
                                                location_address.setText(address);
                                            }
                                            if(resulttxt != null) {
                                                resulttxt.setText("Mark Now !");
                                                refreshbtn.setVisibility(View.VISIBLE);
                                                if (statusimg != null) {
                                                    statusimg.setVisibility(View.INVISIBLE);
                                                }
                                            }
                                        }
                                    });


                                }
                            }

                            // Runs after every response that did not throw, so the refresh button
                            // comes back even when no address was found.
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    resulttxt.setText("Mark Now !");
                                    refreshbtn.setVisibility(View.VISIBLE);
                                }
                            });
                            // Stops fixes after one lookup; refresh, try again or a return through
                            // onResume subscribes again.
                            try {
                                if(mFusedLocationClient != null && locationCallback != null){
                                    mFusedLocationClient.removeLocationUpdates(locationCallback);
                                }
                            }catch (Exception e){}
                            isRequest = false;

                        } catch (Exception e) {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    if (resulttxt != null) {
                                        resulttxt.setText("");
                                    }
                                }
                            });

                        }finally {
                            isRequest = false;
                            // Touches resulttxt with no null check, unlike most other UI updates
                            // in this class.
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    resulttxt.setText("Mark Now !");
                                }
                            });
                            try {
                                if(mFusedLocationClient != null && locationCallback != null){
                                    mFusedLocationClient.removeLocationUpdates(locationCallback);
                                }
                            }catch (Exception e){}

                        }


                    } else {
                        // release the pending flag so a later lookup can run once online
                        isRequest = false;
                    }
                }
            };
            sendPost.start();
        }else{
            isRequest = false;
            enableGPS();

        }
    }
    /**
     * Returns false if the provider check throws, so a failure reads as location off.
     */
    private boolean isLocationProviderEnabled(String locationProviderType) {
        LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
        boolean enabled = false;
        try {
            enabled = lm.isProviderEnabled(locationProviderType);
        } catch (Exception ex) {}
        return enabled;

    }

    /**
     * Tests only the GPS provider, so a device with only network location counts as off and gets
     * the settings check.
     */
    public boolean isGpsEnabled() {
        return isLocationProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * True only when there is an active network that reports connected; any failure counts as
     * offline.
     */
    public boolean isNetworkConnected(Context ctx) {
        boolean status = false;
        try {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
           status= true;
        }
        }catch (Exception e){}
        return status;
    }

    /**
     * The fused update sink used by every subscription in this class; it writes only the
     * coordinates and then asks for their address.
     */
    private LocationCallback locationCallback = new LocationCallback(){
        @Override
        public void onLocationAvailability(LocationAvailability locationAvailability) {
            super.onLocationAvailability(locationAvailability);
        }

        @Override
        public void onLocationResult(LocationResult locationResult) {
            super.onLocationResult(locationResult);

            if ( locationResult == null || locationResult.getLocations() == null || locationResult.getLocations().size() <= 0) {
                return;
            }
            // Uses only the first location in the batch and ignores the rest.
            Location l = locationResult.getLocations().get(0);

            if (l != null) {
                latitude = "" + l.getLatitude();
                longitude = "" + l.getLongitude();

                // The coordinate strings were just built from doubles, so this check passes and
                // each fix leads to a lookup, which can be a cache hit.
                if (latitude != null  && longitude != "" && longitude != null) {
                    getGeoAddress(GOOGLE_GEO_API + "&lat=" + latitude + "&lng=" + longitude);
                }
            }
        }
    };


    private void fadeIn(View v) {
        v.setVisibility(View.VISIBLE);
    }

    private void fadeOut(View v) {
        v.setVisibility(View.INVISIBLE);
    }

    /**
     * A view holds one animation at a time, so the fade-in started second replaces the fade-out,
     * and the view fades in from transparent over 500 ms.
     */
    public void setFadeAnimation(View view) {
        Animation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setInterpolator(new DecelerateInterpolator());
        fadeIn.setDuration(500);

        Animation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.setStartOffset(500);
        fadeOut.setDuration(500);

        view.startAnimation(fadeOut);
        view.startAnimation(fadeIn);

    }

    /**
     * Number of network address lookups started since the last onResume; getGeoAddress allows at
     * most five.
     */
    private int max_req = 0;
    @Override
    protected void onResume() {
        super.onResume();
        max_req = 0;
        isRequest = false;
        // onStop dropped the client; back on screen, a new one starts the updates again.
        if (mFusedLocationClient == null) {
            mFusedLocationClient = LocationServices.getFusedLocationProviderClient(QuickMark.this);
            getLastLocation();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {

        isLocation = true;

        // Before Android M, permissions are granted at install, so the runtime check only applies
        // from M on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(QuickMark.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            Task<Location> location = mFusedLocationClient.getLastLocation();
            location.addOnCompleteListener(QuickMark.this, new OnCompleteListener<Location>() {
                @Override
                public void onComplete(@NonNull Task<Location> task) {
                    if (task.getResult() == null) {
                        Intent intent = new Intent(QuickMark.this, QuickMark.LocationListner.class);
                        PendingIntent pendingIntent = PendingIntent.getService(QuickMark.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                        if (ContextCompat.checkSelfPermission(QuickMark.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                            mFusedLocationClient.requestLocationUpdates(mLocationRequest, locationCallback, getMainLooper());
                        }
                    } else {
                        // Unlike locationCallback, this fills accuracy and provider as well.
                        handleNewLocation(task.getResult());
                    }
                }
            });
        }

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onLocationChanged(Location location) {
        if(location != null){
            latitude = "" + location.getLatitude();
            longitude = "" + location.getLongitude();
            accuracy="" + location.getAccuracy();
            provider = "" + location.getProvider();
            getGeoAddress(GOOGLE_GEO_API + "&lat=" + latitude + "&lng="+longitude);

        }
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Request code that ties the settings resolution dialog to onActivityResult.
     */
    private int ENABLE_GPS_REQUEST = 5454 ;

    @Override
    public void onResult(@NonNull LocationSettingsResult locationSettingsResult) {
        final Status status = locationSettingsResult.getStatus();
        switch (status.getStatusCode()) {

            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                try {
                    // Show the dialog by calling startResolutionForResult(),
                    // and check the result in onActivityResult().
                    status.startResolutionForResult(QuickMark.this, ENABLE_GPS_REQUEST);
                    // Set only after the dialog has launched; if the launch throws, the flag stays
                    // false and the next press tries enableGPS again.
                    isgpsDialouge = true ;
                } catch (Exception e) {
                    // Ignore the error.
                }
                break;


        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(getLocalClassName(), "" + requestCode );
        // After the user turns on location, the queued punch is sent once, with the coordinates
        // of now, and taken off the queue.
        if (requestCode == ENABLE_GPS_REQUEST) {
            // Any other result, such as the user declining, leaves the queue as it is.
            if (resultCode == Activity.RESULT_OK) {
                // The reconnect is asynchronous, so the fix it brings arrives after this method;
                // the checks below use the fields as they are now.
                mGoogleApiClient.reconnect();
                if(requestQuee.get("IN") != null){
                    String url = MARK_API + "&ID=" + md5_hash_mobile + "&lat=" + latitude + "&lon=" + longitude + "&ptype=" + "IN" + "&accuracy=" + accuracy + "&provider=" + provider;
                    // The queue is cleared only when the punch is sent; if the coordinates are
                    // still empty, it waits for the next button press or another RESULT_OK.
                    if (!latitude.equals("") && !longitude.equals("") && isLocation  && isGpsEnabled()) {
                        markAttendance("IN", url);
                        requestQuee.clear();
                    }
                }else if(requestQuee.get("OUT") != null){
                    String url = MARK_API + "&ID=" + md5_hash_mobile + "&lat=" + latitude + "&lon=" + longitude + "&ptype=" + "OUT" + "&accuracy=" + accuracy + "&provider=" + provider;
                    if (!latitude.equals("") && !longitude.equals("") && isLocation  && isGpsEnabled()) {
                        markAttendance("OUT", url);
                        requestQuee.clear();
                    }
                }

            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }



    /**
     * Reads a fix under KEY_LOCATION_CHANGED into the outer activity's fields. Android can't create
     * an inner service, so no update request names it; fixes come through locationCallback.
     */
    public class LocationListner extends IntentService {

        public LocationListner() {
            // The name is given to the IntentService worker thread.
            super("LocationIntentService");
        }

        @Override
        protected void onHandleIntent(Intent intent) {

            Bundle extras = intent.getExtras();
            if (extras != null) {
                Location l = extras.getParcelable(FusedLocationProviderApi.KEY_LOCATION_CHANGED);
                if (l != null) {
                    latitude = "" + l.getLatitude();
                    longitude = "" + l.getLongitude();
                    accuracy="" + l.getAccuracy();
                    provider = "" + l.getProvider();
                    getGeoAddress(GOOGLE_GEO_API + "&lat=" + latitude + "&lng="+longitude);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                             if(resulttxt != null) {

                                 // Shows refresh only when the dialog has been built, which is
                                 // when resulttxt is no longer null.
                                 refreshbtn.setVisibility(View.VISIBLE);
                             }
                        }
                    });
                }

            }
        }
    }

    /**
     * Called with the cached fix from onConnected; null is ignored.
     */
    private void handleNewLocation(Location location) {
        if (location != null) {
            latitude  = "" + location.getLatitude();
            longitude = "" + location.getLongitude();
            accuracy="" + location.getAccuracy();
            provider = "" + location.getProvider();
            getGeoAddress(GOOGLE_GEO_API + "&lat=" + latitude + "&lng="+longitude);
        }
    }

    /**
     * Asks Play services whether the settings meet mLocationRequest; the answer arrives
     * asynchronously in onResult. setAlwaysShow asks for the dialog to appear even if the user
     * turned it down earlier.
     */
    private void enableGPS() {
        try {
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                    .addLocationRequest(mLocationRequest);

            builder.setAlwaysShow(true);
            PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi
                    .checkLocationSettings(mGoogleApiClient, builder.build());
            result.setResultCallback(this);
        }catch (Exception e){
            // If the check cannot be started, for example while mGoogleApiClient is not yet
            // connected, the user is asked to turn location on by hand.
            Toast.makeText(this,"Error in GPS enable, try to turn on gps",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads the first row of the "settings" table: its type column selects the server and its data
     * column holds JSON with the ID. With no rows, or on any exception, MARK_API and
     * md5_hash_mobile keep their current values.
     */
    private void getSettings() {
        try {

            if (smdb.numberOfRows("settings") > 0) {
                Cursor c = smdb.getData("settings");
                // Only the first row is used, whatever the count.
                c.moveToFirst();
                String data = c.getString(c.getColumnIndex("data"));
                String type = c.getString(c.getColumnIndex("type"));
                c.close();
                if (!type.equals("")) {
                    // An empty type keeps the default "TAJ".
                    dns_type = type;
                }
                // An exact "WYSE" picks the first domain, and any other value, including the
                // default, picks the second.
                if (dns_type.equals("WYSE")) {
                    MARK_API = MARK_DOMAIN_WYSE;
                } else {
                    MARK_API = MARK_DOMAIN_TAJ;
                }

                if (!data.equals("")) {
                    // A data value that is not JSON, or has no md5_hash_mobile key, throws here,
                    // leaving the ID empty so that both punch buttons refuse to send.
                    JSONObject md5hash = new JSONObject(data);
                    md5_hash_mobile = md5hash.getString("md5_hash_mobile");
                }
            }
        }catch (Exception e) {
        }

    }


    @Override
    public void onDestroy(){
        super.onDestroy();
        try {
            // Disconnects only a client that is connected or still connecting.
            if (mGoogleApiClient.isConnected() || mGoogleApiClient.isConnecting()) {
                mGoogleApiClient.disconnect();
            }
        }catch (Exception e){

        }
    }

    /**
     * Default server choice used when the stored type is empty.
     */
    private String dns_type ="TAJ";

    /**
     * After this, the fused client is null until onResume gets a new one, so the null checks in
     * getLastLocation and getGeoAddress skip fused calls.
     */
    @Override
    public void onStop(){
        super.onStop();
        try {
            if(smdb != null){
                // smdb is read only in getSettings during onCreate, so nothing later in this class
                // needs it open.
                smdb.close();
            }
            // Stops fixes while the activity is not visible; if the client is already null, the
            // exception is caught and the rest still runs.
            mFusedLocationClient.removeLocationUpdates(locationCallback);
            mFusedLocationClient = null;

        }catch (Exception e){
        }
        // Clears the pending flag so that a lookup cut short by the stop does not block the next
        // one.
        isRequest = false;
    }

}
