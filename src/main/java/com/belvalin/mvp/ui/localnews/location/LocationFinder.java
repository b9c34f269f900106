/*
 * Finds the device's city by combining Google Play services location with a reverse geocode and a
 * city lookup, and reports the outcome through a single LocationCallback. The activity is held
 * only weakly and is checked before most steps, so work stops quietly once it is gone. The host
 * should call setCallback before connect and forward its onActivityResult so the settings dialog's
 * answer (request code 1) reaches this object. It should also call release when finished, which
 * disconnects the client, drops the pending timeout and clears the activity reference.
 */
package com.belvalin.mvp.ui.localnews.location;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.belvalin.analytics.events.AnalyticsEvents;
import com.belvalin.beans.KeywordEntry;
import com.belvalin.callback2.Callback;
import com.belvalin.net.ApiError;
import com.belvalin.api.LocationApi;

import java.lang.ref.WeakReference;

/**
 * Flow: connect, then onConnected, a settings check, location updates, the first non-null fix,
 * reverse geocode, locateCity, and the callback. The callback gets null when permission is missing,
 * the connection fails, the location settings can't be met, the user cancels the settings dialog,
 * or no fix arrives within 40 s.
 */
public class LocationFinder implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * isActivityGone reads this reference, and release clears it, after which connect returns at
     * once.
     */
    private final WeakReference<Activity> activityRef;
    private GoogleApiClient apiClient;
    /**
     * A single request object serves both the settings check and the location updates. connect
     * configures it.
     */
    private LocationRequest locationRequest = new LocationRequest();
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set when the user cancels the settings dialog and never reset. From then on, resolveSettings
     * reports no location instead of showing the dialog again.
     */
    private boolean userDeclined = false;

    private LocationCallback callback;

    public interface LocationCallback {
        /**
         * Receives the city entry from the lookup, or null on every failure path.
         */
        void onWeatherLoaded(KeywordEntry keyword);
    }

    public LocationFinder(Activity activity) {
        activityRef = new WeakReference<Activity>(activity);
    }

    /**
     * Shows the system settings dialog with request code 1, which onActivityResult matches. If
     * startResolutionForResult throws, the exception is only printed and the callback is not
     * called.
     */
    private void resolveSettings(final Status result) {
        if (isActivityGone()) {
            return;
        }
        if (userDeclined) {
            notifyNoLocation();
            return;
        }//cannot show dialog if user declined before.
        try {
            result.startResolutionForResult(activityRef.get(), 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void log(String msg) {
    }

    /**
     * Uses activityRef.get() directly, so callers check isActivityGone first, as connect does.
     */
    private boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(activityRef.get(),
                android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    private void requestLocationSettings() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);
        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi
                .checkLocationSettings(apiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult locationSettingsResult) {
                final Status status = locationSettingsResult.getStatus();
                final int statusCode = status.getStatusCode();
                // Any other status ends the flow with a null result.
                switch (statusCode) {
                    case CommonStatusCodes.SUCCESS:
                        startLocationUpdates();
                        break;
                    case CommonStatusCodes.RESOLUTION_REQUIRED:
                        resolveSettings(status);
                        break;
                    default:
                        notifyNoLocation();
                        break;
                }
            }
        });
    }

    private void startLocationUpdates() {
        if (apiClient != null && apiClient.isConnected()) {
            log("start request location ...");
            AnalyticsEvents.localGpsStart();
            // Each update arrives in onLocationChanged with this object as the listener.
            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient,
                    locationRequest, this);
            // Stops updates after 40 s (40 * 1000 ms) if no usable fix arrived, and reports no
            // location. A fix or release() cancels this pending timeout.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, LocationFinder.this);
                    notifyNoLocation();
                }
            }, 40 * 1000);
        }
    }

    private Location lastLocation;


    /**
     * Runs ReverseGeocodeTask on the shared thread pool. onPostExecute then passes the address,
     * which may be null, to locateCity on the main thread.
     */
    private void reverseGeocode() {
        new ReverseGeocodeTask(lastLocation) {

            protected void onAddressResolved(Address address) {
                if (isActivityGone()){
                    return;
                }
                new LocationApi().locateCity(address, new Callback<KeywordEntry>() {
                    @Override
                    public void onResult(ApiError error, KeywordEntry result) {
                        // The ApiError is not inspected, so the result is forwarded as received.
                        if (callback != null) {
                            callback.onWeatherLoaded(result);
                        }
                    }
                });
            }

            @Override
            protected void onPostExecute(Address address) {
                onAddressResolved(address);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private boolean isApiConnected() {
        return apiClient != null && apiClient.isConnected();
    }

    private boolean isActivityGone() {
        return activityRef == null || activityRef.get() == null;
    }

    /**
     * Checks run in this order: a gone activity stops here, a connected client is reused, missing
     * fine-location permission reports null, and otherwise a new client is built and connected.
     */
    public void connect() {
        if (isActivityGone()) {
            return;
        }
        // A client still connected from an earlier lookup starts the next one at once.
        if (isApiConnected()) {
            requestLocationSettings();
            return;
        }

        if (!hasLocationPermission()) {
            if (callback != null) {
                callback.onWeatherLoaded(null);
            }
            return;
        }

        // Built from the application context so that the client does not hold the activity.
        apiClient = new GoogleApiClient.Builder(activityRef.get().getApplicationContext())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        apiClient.connect();


        // Configure the LocationRequest object
        locationRequest.setInterval(10000);
        // Values are in milliseconds: an update every 10 s, and never faster than every 5 s.
        locationRequest.setFastestInterval(5000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * A suspension is only passed to log, so no null result is reported and any pending timeout
     * still runs.
     */
    @Override
    public void onConnectionSuspended(int arg0) {
        log("onConnectionSuspended");
    }


    /**
     * Handles the result of the location settings dialog.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (isActivityGone()) {
            return;
        }
        switch (requestCode) {
            // Matches the request code used in resolveSettings. Any other request code or result
            // code is ignored.
            case 1:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        log("Location enabled by user!");
                        //直接开始定位. 因为用户已经同意打开了gps.
                        startLocationUpdates();
                        break;
                    case Activity.RESULT_CANCELED:
                        log("Location not enabled, user cancelled.");
                        // Recording the refusal lets the next resolveSettings skip the dialog.
                        userDeclined = true;
                        if (callback != null) {
                            callback.onWeatherLoaded(null);
                        }
                        break;
                }
                break;
        }

    }

    @Override
    public void onLocationChanged(Location location) {
        this.lastLocation = location;
        // A null location is ignored, and the lookup keeps waiting until a real fix arrives or the
        // timeout fires.
        if (lastLocation != null) {
            Log.e("","### location  lng = " + lastLocation.getLongitude() +", lat = " + lastLocation.getLatitude());
            AnalyticsEvents.localGpsDone();
            FlurryAgent.logEvent("get_location");
            log("change location to : " + lastLocation);
            reverseGeocode();
            // One fix is enough, so updates and the timeout stop after the first non-null location.
            handler.removeCallbacksAndMessages(null);
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
        }
    }

    /**
     * Stores the last known location, then starts the settings check that leads to live updates.
     */
    @Override
    public void onConnected(Bundle arg0) {
        //first get the last location
        lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
        //start or request updates
        requestLocationSettings();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        log("onConnectionFailed");
        notifyNoLocation();
    }

    /**
     * Shared null path for the settings check, the timeout, a declined dialog and a failed
     * connection.
     */
    private void notifyNoLocation() {
        if (callback != null) {
            callback.onWeatherLoaded(null);
        }
    }


    public void setCallback(LocationCallback callback) {
        this.callback = callback;
    }

    /**
     * Updates are removed only while the client is connected, before it disconnects. Clearing the
     * handler cancels the 40 s timeout so it cannot report null later.
     */
    public void release() {
        if (apiClient != null) {
            if (apiClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
            }
            apiClient.disconnect();
        }
        handler.removeCallbacksAndMessages(null);
        activityRef.clear();
    }

}
