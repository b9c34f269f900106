/*
 * Turns one Location into at most one Address using the platform Geocoder, off the main thread. It
 * returns null for a null location, an empty result or any exception. A non-null location is saved
 * to LocationCache before the lookup. Subclasses receive the result in onPostExecute.
 */
package com.belvalin.mvp.ui.localnews.location;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;

import com.belvalin.app.BelvaLinApp;
import com.belvalin.utils.ListUtils;
import com.belvalin.utils.LocationCache;

import java.util.List;
import java.util.Locale;

public class ReverseGeocodeTask extends AsyncTask<Void, Void, Address> {
    Location location;

    public ReverseGeocodeTask(Location location){
        this.location = location;
    }

    protected Address geocode(Void... params){
        if(location == null){
            return null;
        }

        //save location
        LocationCache.saveLocation(BelvaLinApp.getInstance(), location);

        // Locale.US asks the Geocoder for address text in US English, whatever the device locale.
        Geocoder geocoder = new Geocoder(BelvaLinApp.getInstance(),
                Locale.US);

        try {
            List<Address> addresses = geocoder.getFromLocation(
                    location.getLatitude(),
                    location.getLongitude(), 1);
            //make sure addresses exist.
            if(ListUtils.isEmpty(addresses)){
                return null;
            }
            return addresses.get(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected Address doInBackground(Void... params) {
        return geocode(params);
    }
}
