/*
 * Holds the latest fix in static fields for any caller to read. Before the first setLocation, both
 * getters return 0.0.
 */
package com.galvira.com.galviRa.utilities.location;

import android.location.Location;

public class LocationUtils {
    private static double mLatitude;
    private static double mLongitude;

    public static void setLocation(Location location) {
        mLatitude = location.getLatitude();
        mLongitude = location.getLongitude();
    }

    public static double getLatitude() {
        return mLatitude;
    }

    public static double getLongitude() {
        return mLongitude;
    }
}
