/* Stand-in for the Google Maps marker icon: the drawable resource it names; nothing is drawn. */
package com.google.android.gms.maps.model;

public class BitmapDescriptor {
    public final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
