/*
 * Lazy singleton around the system LocationManager. getInstance creates the single instance once
 * but fetches the manager again from each caller's context, so it has to run before
 * getLocationPosition. A listener stores coordinates as strings in Consts.
 */
package com.dortano.utils;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.dortano.common.Consts;

public class LocationUtils {

    private static LocationUtils mLocation;
    private static LocationManager mLocationManager;

    private LocationUtils() {
    }

    public static LocationUtils getInstance(Context context) {
        if (mLocation == null) {
            mLocation = new LocationUtils();
        }
        // Runs on every call, so the manager comes from the most recent caller's context.
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return mLocation;
    }

    /**
     * Depends on getInstance having set mLocation first.
     */
    public static String[] getLocationPosition() {
        Location location = mLocation.getLocation();
        String[] str = {String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude())};
        return str;
    }

    private Location getLocation() {
        // Asks for a fine-accuracy, low-power provider that may cost money and need not report
        // altitude or bearing; only enabled providers are considered.
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(true);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        mLocationManager.getBestProvider(criteria, true);
        return null;
    }

    /**
     * A non-null fix writes latitude and longitude into Consts as strings, and a null fix clears
     * both to empty strings.
     */
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (location != null) {
                Consts.Longitude = location.getLongitude() + "";
                Consts.Latitude = location.getLatitude() + "";
            } else {
                Consts.Longitude = "";
                Consts.Latitude = "";
            }

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    };
}
